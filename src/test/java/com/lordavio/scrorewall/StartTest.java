/*
 * Tests the start path: the splash, the IMEI check that sets stage 1 (game) or stage 2
 * (WebviewActivity with the H5 page), the device info answer, a refused IMEI read, another channel
 * that skips the check, and ExitApp in a separate JVM. Several tests call GetDeviceInfo before
 * startApp; on the game route that early call is answered once routing is done, and on the H5
 * route it is not answered.
 */
package com.lordavio.scrorewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lordavio.lib.BeeplaySDK;
import com.lordavio.lib.CSharpJavaBridge;
import com.lordavio.lib.utils.PermissionChecker;
import com.meizu.compaign.R;
import com.playhub.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class StartTest extends AppTestSupport {
    /**
     * The page that WebviewActivity is expected to receive and load when the IMEI is not
     * LUCKY_IMEI.
     */
    private static final String DEFAULT_PAGE = "https://wap.playhub.example/ball/game.html?channel=100070";

    @Test
    public void startShowsTheSplashRoutesALuckyImeiToTheGameAndAnswersDeviceInfoOnce() {
        CSharpJavaBridge.GetDeviceInfo();
        MainActivity activity = startApp();
        // The splash is taken as the first child of the content view.
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.bg, shadowOf(splash.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, splash.getVisibility());
        String heard = heard();
        assertTrue(heard, heard.contains("/uic/api/meizu/check {\"imei\":\"" + LUCKY_IMEI + "\""));
        // Splitting counts the markers; for example, "a M b" gives two pieces, so one answer. A
        // marker at the very end gives no trailing piece.
        assertEquals(heard, 1, heard.split("\"type\":1}").length - 1);
        assertTrue(heard, heard.contains("\\\"urls\\\":\\\"lucky\\\"") && heard.contains("\\\"force\\\":0"));
        assertEquals(1, BeeplaySDK.getInstance().stage);
        // Now that routing is done, a second call is answered straight away.
        CSharpJavaBridge.GetDeviceInfo();
        await("\"type\":1}", "\\\"deviceId\\\":\\\"a1b2c3d4e5f60718\\\"");
        CSharpJavaBridge.CloseSplash();
        settle();
        // CloseSplash takes the splash out of the content view.
        assertNull(splash.getParent());
    }

    @Test
    public void splashHiddenAtStartIsShownAgain() {
        BeeplaySDK.getInstance().showImage = true;
        MainActivity activity = startApp();
        // Set back at once: setUpPhone does not reset this flag, so it would carry over into later
        // tests.
        BeeplaySDK.getInstance().showImage = false;
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.INVISIBLE, splash.getVisibility());
        BeeplaySDK.getInstance().reShowSplash();
        assertEquals(View.VISIBLE, splash.getVisibility());
    }

    @Test
    public void otherImeiOpensTheH5PageAndItsInterfaceServesThePage() throws Exception {
        setImei("860000000000009");
        CSharpJavaBridge.GetDeviceInfo();
        startApp();
        // Any IMEI other than LUCKY_IMEI sends the app down the H5 route.
        assertEquals(2, BeeplaySDK.getInstance().stage);
        CSharpJavaBridge.GetDeviceInfo();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DEFAULT_PAGE, intent.getStringExtra("jumpUrl"));
        // Robolectric does not launch started intents, so the page is built from the captured
        // intent.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(DEFAULT_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertFalse(heard().contains("\"type\":1}"));

        BaseGameAct.AppJsInterface js = (BaseGameAct.AppJsInterface) shadowOf(webView).getJavascriptInterface("android");
        JSONObject pushInfo = new JSONObject(js.getPushInfo());
        assertEquals("860000000000009", pushInfo.getString("imei"));
        assertEquals(BeeplaySDK.getInstance().getPushManager().getPushId(), pushInfo.getString("mz"));
        assertEquals(32, pushInfo.getString("mz").length());
        assertEquals(2, pushInfo.getInt("source"));
        assertEquals(DesUtils.encrypt("860000000000009", "YOURDESKEYPLACEHOLDER000"), js.getImeiSign());
        js.getFylmeCode();
        settle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches("javascript: fylmeCodeCallback\\(\"[0-9a-f]{32}\"\\)"));
        // The space is encoded as "+"; the download URI shows the decoded form, with the space.
        js.ddWDownload(URLEncoder.encode("https://wap.playhub.example/apk/game 2.apk", "utf-8"));
        // A failed download gives result 0 on type 6 and a toast with the same text.
        DownloadManager.Request request = download(DownloadManager.STATUS_FAILED, 0, 0);
        assertEquals("https://wap.playhub.example/apk/game 2.apk", shadowOf(request).getUri().toString());
        await("\"type\":6", "\"result\":0", "下载失败");
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedImeiCheckIsReportedToUnity() {
        // Denied before start, so the IMEI check has to prompt; the denied answer is then reported
        // as type 1 with result 0.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        CSharpJavaBridge.GetDeviceInfo();
        MainActivity activity = startApp();
        activity.onRequestPermissionsResult(PermissionChecker.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        await("\"type\":1", "\"result\":0", "用戶拒绝获取手机imei");
    }

    @Test
    public void otherChannelSkipsTheImeiCheck() {
        // With another channel, the device info carries that appChannel and no meizu/check request
        // is made.
        BeeplaySDK.getInstance().onAppAttach("90000", "100001", "", "");
        CSharpJavaBridge.GetDeviceInfo();
        startApp();
        String heard = heard();
        assertTrue(heard, heard.contains("\\\"appChannel\\\":\\\"100001\\\"") && heard.contains("\"type\":1}"));
        assertFalse(heard, heard.contains("meizu/check"));
    }

    @Test
    public void exitAppEndsTheStartedApp() throws Exception {
        GameServer.stop(); // the started app brings up its own
        // A child JVM whose arguments come from an argument file, with stderr merged into stdout.
        Process start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "@target/start.args").redirectErrorStream(true).start();
        start.getOutputStream().write("GetImeiInfo\nExitApp\nGetImeiInfo\n".getBytes(StandardCharsets.UTF_8));
        // The input is left open, so the child can end only by obeying ExitApp; waitFor gives
        // false if it is still running after 120 s.
        start.getOutputStream().flush(); // input stays open: only ExitApp can end it
        assertTrue(start.waitFor(120, TimeUnit.SECONDS));
        String output = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, start.exitValue());
        // Only one type 9 answer is expected: the GetImeiInfo after ExitApp is never answered.
        assertEquals(output, 1, output.split("\"type\":9}").length - 1);
    }
}
