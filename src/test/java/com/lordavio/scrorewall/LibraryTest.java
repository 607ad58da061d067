/*
 * Tests the bridge and request helpers with the app started: login reporting, the IMEI query with
 * its fallback and refusals, the storage prompt, the event log payload, and how createRequest
 * reads different responses. Most tests make a static CSharpJavaBridge call and then wait for the
 * matching line in the captured output. The last test runs createRequest against its own
 * MockWebServer and passes the callbacks to the test thread through a queue.
 */
package com.lordavio.scrorewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.lordavio.lib.BeeplaySDK;
import com.lordavio.lib.CSharpJavaBridge;
import com.lordavio.lib.manager.SimpleCacheManager;
import com.lordavio.lib.utils.HashMapBuilder;
import com.lordavio.lib.utils.PermissionChecker;
import com.lordavio.lib.utils.RequestCallback;
import com.lordavio.lib.utils.RequestHelper;

import org.junit.Test;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class LibraryTest extends AppTestSupport {

    @Test
    public void onLoginSendsTheAppRecordAndPushInfoWithTheTokenAndKeepsTheFirstLoginTime() {
        startApp();
        CSharpJavaBridge.OnLogin("token-9", 42, 3);
        // The request line has to carry the login type and the token passed to OnLogin.
        await("/member/app/record", "\"type\":3", "token=token-9");
        await("/member/push/info", "\"mz\":\"" + BeeplaySDK.getInstance().getPushManager().getPushId() + "\"", "token=token-9");
        // Stored on the first login; the second login, with a different type, must leave it
        // unchanged.
        long firstLogin = SimpleCacheManager.getInstance().getLong("newplayerTime", 0);
        assertTrue(firstLogin > 0);
        CSharpJavaBridge.OnLogin("token-9", 42, 4);
        settle();
        assertEquals(firstLogin, SimpleCacheManager.getInstance().getLong("newplayerTime", 0));
    }

    @Test
    public void getImeiInfoAnswersTheImeiOrAndroidIdOrTheRefusal() {
        MainActivity activity = startApp();
        CSharpJavaBridge.GetImeiInfo();
        // The IMEI sits in a JSON string inside the outer JSON, so its quotes appear as
        // backslash-quote, which the literal builds with \\\".
        await("\"type\":9", "\"result\":1", "\\\"imeicode\\\":\\\"" + LUCKY_IMEI);
        setImei(null);
        CSharpJavaBridge.GetImeiInfo();
        // With no IMEI, the answer falls back to the Android ID set in setUpPhone.
        await("\"type\":9", "\"result\":1", "\\\"imeicode\\\":\\\"a1b2c3d4e5f60718");
        // The telephony service refuses the read even though the app permission is granted, which
        // gives result 0.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        CSharpJavaBridge.GetImeiInfo();
        await("\"type\":9", "\"result\":0", "获取手机imei失败");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(true);
        // With the app permission denied, the app asks for it instead of answering; the test then
        // answers the prompt as denied.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        CSharpJavaBridge.GetImeiInfo();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(PermissionChecker.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        await("\"type\":9", "\"result\":0", "用戶拒绝获取手机imei");
    }

    @Test
    public void checkPermissionAnswersOnceThePromptIsAnswered() {
        MainActivity activity = startApp();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CSharpJavaBridge.CheckPermission();
        // No answer may come before the prompt is answered; heard() also clears the buffer for the
        // await that follows.
        assertFalse(heard().contains("\"type\":8"));
        activity.onRequestPermissionsResult(PermissionChecker.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        await("\"type\":8", "\"result\":1");
    }

    @Test
    public void burningPointCarriesTheDeviceKeys() {
        startApp();
        RequestHelper.burningPoint("E_TEST", new HashMapBuilder().put("k", "v").build());
        String line = await("log-center.example/am/log/v1/json", "E_TEST");
        // The device id and net come from setUpPhone; the other values come from the build and the
        // Robolectric device.
        for (String part : new String[]{"\"deviceid\":\"a1b2c3d4e5f60718\"", "\"plateform\":\"android\"", "\"version\":\"13.2.0\"",
                "\"channel\":\"200001219\"", "\"client\":\"robolectric\"", "\"os\":\"15\"", "\"net\":\"wifi\"", "\"ip\":\"", "\"lon\":", "\"lat\":", "\"eventcontent\":{\"k\":\"v\"}"}) {
            assertTrue(line, line.contains(part));
        }
    }

    @Test
    public void createRequestReadsObjectArrayOrPlainDataAndFailsOnAnotherCodeOrStatus() throws Exception {
        // Callbacks run on OkHttp threads; poll waits up to 10 seconds and gives null on timeout,
        // which then fails the equality check.
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                results.add(code + " " + msg);
            }

            @Override
            public void onSuccess(HashMap map) {
                results.add(JSON.toJSONString(map));
            }
        };
        // Object data becomes the map itself, array or plain data is wrapped under "data", another
        // code gives code and message, and an HTTP 404 gives "404 Client Error".
        String[][] cases = {
                {"{\"code\":200,\"data\":{\"a\":1}}", "{\"a\":1}"},
                {"{\"code\":200,\"data\":[{\"a\":1}]}", "{\"data\":[{\"a\":1}]}"},
                {"{\"code\":200,\"data\":\"plain\"}", "{\"data\":\"plain\"}"},
                {"{\"code\":500,\"message\":\"boom\"}", "500 boom"},
                {"404", "404 Client Error"}};
        try (MockWebServer server = new MockWebServer()) {
            for (String[] c : cases) {
                // A body that starts with "{" is served with the default status; any other string
                // is used as the HTTP status code.
                server.enqueue(c[0].startsWith("{") ? new MockResponse().setBody(c[0]) : new MockResponse().setResponseCode(Integer.parseInt(c[0])));
                RequestHelper.createRequest(server.url("/").toString(), null, callback);
                assertEquals(c[1], results.poll(10, TimeUnit.SECONDS));
            }
        }
    }
}
