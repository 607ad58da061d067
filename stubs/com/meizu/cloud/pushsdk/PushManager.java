/*
 * Stand-in for Meizu's push service (not served): registration hands the app a push id, and a notification
 * the user opens reaches the app, each as a broadcast to the app's MzPushMessageReceiver, as the phone does.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
    static final String ACTION_REGISTER = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";

    /** The push id names this app on this device. */
    public static void register(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String pushId = UUID.nameUUIDFromBytes((appId + context.getPackageName() + device).getBytes()).toString().replace("-", "");
        context.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(context.getPackageName()).putExtra("pushId", pushId));
    }

    /** The phone's side: the user opened a notification whose self-defined content is given. */
    public static void openNotification(Context context, String selfDefineContent) {
        context.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(context.getPackageName()).putExtra("content", selfDefineContent));
    }
}
