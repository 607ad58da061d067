/*
 * Contract for a pluggable push backend, which BeeplaySDK.getPushManager loads by reflection from
 * the class named in BuildConfig.
 */
package com.lordavio;

import android.app.Application;

public interface PushManager {
    void uploadInfo();
    void initApplication(Application application);
    void onOpenPushMessage(String message);
    String getPushId();
}
