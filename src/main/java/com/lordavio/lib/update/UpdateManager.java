/*
 * Coordinates an APK self-update: a storage permission check gates each download or install, only
 * one download runs at a time through UpdateService, and its progress goes both to the caller's
 * listener and to JavaCSharpBridge. initApplication and bindMainActivityLifeCircle must run first,
 * because installing uses the application and downloading uses the bound activity as its context.
 * The static isUpdating flag is set when a download starts and cleared on completion or failure;
 * completion can launch the system installer.
 */
package com.lordavio.lib.update;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lordavio.lib.manager.DeviceInfoManager;
import com.lordavio.lib.utils.JavaCSharpBridge;
import com.lordavio.lib.utils.RequestCallback;

import java.io.File;
import java.util.HashMap;

public class UpdateManager {

    private Application application;
    private Activity activity;
    private int downloadSize = 0;
    private int totalSize = 0;
    private static boolean isUpdating;

    private UpdateManager() {
    }

    private static final class UpdateManagerHolder {
        private static final UpdateManager updateManager = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return UpdateManagerHolder.updateManager;
    }

    public void initApplication(Application application) {
        this.application = application;
    }

    /**
     * Only mode 1 stores the activity; any other mode leaves the previous one in place.
     */
    public void bindMainActivityLifeCircle(int mode, Activity mActivity) {
        if (mode == 1) {
            activity = mActivity;
        }
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void startAppUpdate(final String url, final String installPathName, final boolean autoInstall, final UpdateStateListener listener) {
        checkInstallPermission(new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                // A refused permission is reported to the listener as a download failure.
                listener.onFailure("下载失败");
            }

            @Override
            public void onSuccess(HashMap result) {
                createUpdateService(url, installPathName, autoInstall, listener);
            }
        });
    }

    private void createUpdateService(final String url, final String installPathName, final boolean autoInstall, final UpdateStateListener listener) {
        // A call made while a download is running returns without notifying its listener.
        if (isUpdating) {
            return;
        }
        isUpdating = true;
        // Reset so the first positive total of the new download counts as a change.
        totalSize = 0;

        UpdateService updateService = new UpdateService(activity, new UpdateStateListener() {
            @Override
            public void onProgress(int dSize, int tSize) {
                // The caller's listener hears only when the total changes to a new positive value,
                // while the bridge gets every report: for reports 0/5000, 1000/5000 and 3000/5000
                // the listener sees only the first.
                if (tSize != totalSize && tSize > 0) {
                    totalSize = tSize;
                    listener.onProgress(dSize, tSize);
                }
                downloadSize = dSize;
                Log.d("UpdateManager", "====onProgress====>" + downloadSize + "/" + totalSize);
                JavaCSharpBridge.UpdateProgress(downloadSize,totalSize);
            }

            @Override
            public void onComplete(String apkLocalPath) {
                // Once a failure has cleared isUpdating, a later completion is ignored.
                if (isUpdating) {
                    // Forces a full final report, e.g. 5000/5000 even if the last running report
                    // was 3000/5000.
                    downloadSize = totalSize;
                    listener.onComplete(apkLocalPath);
                    Log.d("UpdateManager", "====onComplete====>" + downloadSize + "/" + totalSize);
                    JavaCSharpBridge.UpdateProgress(downloadSize,totalSize);

                    // Cleared before installing so that a new update can be started.
                    isUpdating = false;
                    if (autoInstall) {
                        startInstallApk(apkLocalPath);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                listener.onFailure(msg);
                isUpdating = false;
            }
        });

        updateService.download(url, installPathName);
    }

    public void installApk(String filePath) {
        checkInstallPermission(new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                Toast.makeText(activity, "安装失败！请稍后重试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(HashMap result) {
                startInstallApk(filePath);
            }
        });
    }

    private void startInstallApk(String apkPath) {
        Log.d("UpdateManager", "====startInstallApk====>:" + apkPath);
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the install screen is started from the application context rather than
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and up, a content URI from FileProvider under the package name plus
            // .fileprovider replaces the file URI; that authority must be declared as a provider
            // covering the APK's path.
            Uri apkUri = FileProvider.getUriForFile(application, application.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        application.startActivity(intent);
    }

    /**
     * Passes on the storage permission outcome: an empty message and code 0 on refusal, or a null
     * map on success.
     */
    public void checkInstallPermission(RequestCallback listener) {
        DeviceInfoManager.getInstance().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                listener.onFailure("", 0);
            }

            @Override
            public void onSuccess(HashMap result) {
                listener.onSuccess(null);
            }
        });
    }

}
