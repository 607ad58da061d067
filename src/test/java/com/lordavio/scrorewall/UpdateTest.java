/*
 * Tests downloading and installing an apk: Update downloads, reports progress and installs through
 * the FileProvider; DownInBack queues only on Wi-Fi and installs only when asked; a denied storage
 * prompt fails the update; a disabled download manager leads to its settings. The base class's
 * download helper moves the newest request to a status, and assertInstalls checks the VIEW intent
 * that should follow.
 */
package com.lordavio.scrorewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lordavio.lib.CSharpJavaBridge;
import com.lordavio.lib.utils.PermissionChecker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends AppTestSupport {
    /**
     * The one download URL; after DownInBack the saved file is expected as game.apk.apk.
     */
    private static final String APK_URL = "https://sdk-api.playhub.example/download/game.apk";

    @Test
    public void updateDownloadsReportsProgressAndInstallsThroughTheFileProvider() {
        startApp();
        CSharpJavaBridge.Update(APK_URL, "md5");
        // Reports 400 of 1000 bytes while running; the await only checks that some progress line
        // appears.
        DownloadManager.Request request = download(DownloadManager.STATUS_RUNNING, 400, 1000);
        assertEquals(APK_URL, shadowOf(request).getUri().toString());
        // Robolectric's download cursor gives sizes to getLong only: the app, reading getInt, sees 0
        await("UpdateProgress");
        download(DownloadManager.STATUS_SUCCESSFUL, 1000, 1000);
        await("\"type\":6", "\"result\":1");
        // The file name the install URI must use is the last segment of the destination that
        // Update chose.
        assertInstalls(shadowOf(request).getDestination().getLastPathSegment());
    }

    @Test
    public void downInBackKeepsTheApkOnWifiOnlyAndInstallsIt() {
        startApp();
        setWifi(false);
        CSharpJavaBridge.DownInBack(APK_URL, "back-apk");
        settle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // On mobile data, DownInBack queues nothing.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        setWifi(true);
        CSharpJavaBridge.DownInBack(APK_URL, "back-apk");
        CSharpJavaBridge.IsInstallApk("", "back-apk");
        // Reports 0 before the download completes and 1 after it succeeds.
        await("\"type\":15", "\"result\":0");
        download(DownloadManager.STATUS_SUCCESSFUL, 1000, 1000);
        // A background download must not start an install by itself.
        assertNull(shadowOf(app).getNextStartedActivity());
        CSharpJavaBridge.IsInstallApk("", "back-apk");
        await("\"type\":15", "\"result\":1");
        CSharpJavaBridge.InstallApk("back-apk");
        assertInstalls("game.apk.apk");
    }

    @Test
    public void updateWaitsForTheStoragePromptAndFailsWhenItIsDenied() {
        MainActivity activity = startApp();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        CSharpJavaBridge.Update(APK_URL, "md5");
        activity.onRequestPermissionsResult(PermissionChecker.PERMISSION_REQUEST_CODE, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // The denied prompt fails the first update; the second, granted, queues the download from
        // APK_URL.
        await("\"type\":6", "\"result\":0");
        CSharpJavaBridge.Update(APK_URL, "md5");
        activity.onRequestPermissionsResult(PermissionChecker.PERMISSION_REQUEST_CODE, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(APK_URL, shadowOf(download(DownloadManager.STATUS_SUCCESSFUL, 1000, 1000)).getUri().toString());
    }

    @Test
    public void aDisabledDownloadManagerOffersItsSettings() {
        MainActivity activity = startApp();
        // With the downloads provider disabled, Update shows a dialog; its positive button opens
        // the app details settings.
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        CSharpJavaBridge.Update(APK_URL, "md5");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Settles, then expects a VIEW intent with the apk MIME type, a content URI under the
     * FileProvider's download path and read permission granted; heard() also clears the buffer
     * after checking that no download failure was reported.
     */
    private void assertInstalls(String apkName) {
        settle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.meizu.compaign.fileprovider/download/" + apkName, install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertFalse(heard().contains("\"result\":0,\"data\":\"下载失败\""));
    }
}
