package com.lordavio.scrorewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.lordavio.lib.CSharpJavaBridge;

import org.junit.Test;

public class UpdateTest extends AppTestSupport {
    private static final String APK_URL = "https://sdk-api.playhub.example/download/game.apk";

    @Test
    public void updateDownloadsReportsProgressAndInstallsThroughTheFileProvider() {
        startApp();
        CSharpJavaBridge.Update(APK_URL, "md5");
        DownloadManager.Request request = download(DownloadManager.STATUS_RUNNING, 400, 1000);
        assertEquals(APK_URL, shadowOf(request).getUri().toString());
        // Robolectric's download cursor gives sizes to getLong only: the app, reading getInt, sees 0
        await("UpdateProgress");
        download(DownloadManager.STATUS_SUCCESSFUL, 1000, 1000);
        await("\"type\":6", "\"result\":1");
        assertInstalls(shadowOf(request).getDestination().getLastPathSegment());
    }

    @Test
    public void downInBackKeepsTheApkOnWifiOnlyAndInstallsIt() {
        startApp();
        setWifi(false);
        CSharpJavaBridge.DownInBack(APK_URL, "back-apk");
        settle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        setWifi(true);
        CSharpJavaBridge.DownInBack(APK_URL, "back-apk");
        CSharpJavaBridge.IsInstallApk("", "back-apk");
        await("\"type\":15", "\"result\":0");
        download(DownloadManager.STATUS_SUCCESSFUL, 1000, 1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        CSharpJavaBridge.IsInstallApk("", "back-apk");
        await("\"type\":15", "\"result\":1");
        CSharpJavaBridge.InstallApk("back-apk");
        assertInstalls("game.apk.apk");
    }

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
