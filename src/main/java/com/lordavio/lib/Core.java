/*
 * Process-wide singleton that holds app configuration plus the current Application and Activity
 * for other managers to read. onAppAttach stores the ids and keys. setApplication and setActivity
 * must run before any code that reads them. getAppVersion reads the version name through the
 * package manager.
 */
package com.lordavio.lib;

import android.app.Activity;
import android.app.Application;

public class Core {
    private String appId = "";
    private String channelId = "";
    private String appKey = "";
    private String appSecret = "";
    private Application application;
    private Activity activity;

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class CoreHolder {
        private static final Core core = new Core();
    }

    public static Core getInstance() {
        return CoreHolder.core;
    }

    public void onAppAttach(String appId, String channelId, String appKey, String appSecret) {
        this.appId = appId;
        this.channelId = channelId;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * The game id is the appId passed to onAppAttach.
     */
    public String getGameId() {
        return appId;
    }

    public String getAppVersion() {
        // Any exception, including a null application before setApplication has run, makes this
        // return an empty string.
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
