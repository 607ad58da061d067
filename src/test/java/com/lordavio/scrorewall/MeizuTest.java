/*
 * Checks the push SDK paths: the code request answers with 32 hex digits, and opening a
 * notification starts WebviewActivity with the url from its payload as jumpUrl.
 */
package com.lordavio.scrorewall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lordavio.lib.CSharpJavaBridge;
import com.meizu.cloud.pushsdk.PushManager;

import org.junit.Test;

public class MeizuTest extends AppTestSupport {

    @Test
    public void flymeCodeReachesUnity() {
        startApp();
        CSharpJavaBridge.getFylmeCode();
        // The regex keeps the hex digits after the escaped AuthCode key; if it does not match, the
        // whole line is returned and its length is not 32.
        assertEquals(32, await("\"type\":10", "\"result\":1", "AuthCode").replaceAll(".*AuthCode\\\\\":\\\\\"([0-9a-f]*).*", "$1").length());
    }

    @Test
    public void openedNotificationOpensItsPage() {
        startApp();
        PushManager.openNotification(app, "{\"url\":\"https://wap.playhub.example/news/1\"}");
        settle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://wap.playhub.example/news/1", intent.getStringExtra("jumpUrl"));
    }
}
