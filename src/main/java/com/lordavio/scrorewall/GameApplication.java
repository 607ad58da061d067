/*
 * Starts the SDK in two steps. attachBaseContext, which Android runs before onCreate, passes the
 * build's game id and channel with an empty key and secret. onCreate then hands the Application to
 * initApplication.
 */
package com.lordavio.scrorewall;

import android.app.Application;
import android.content.Context;

import com.lordavio.lib.BeeplaySDK;

public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BeeplaySDK.getInstance().onAppAttach(BuildConfig.gameId, BuildConfig.channel, "", "");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BeeplaySDK.getInstance().initApplication(this);
    }
}
