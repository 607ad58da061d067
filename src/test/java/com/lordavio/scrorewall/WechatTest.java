/*
 * Tests the WeChat OpenSDK paths for Share and BindWechat. answerAsWechat plays the WeChat side:
 * it packs a response into a bundle, sends it through MMessageActV2 to this package, picks out the
 * intent started for the app, runs WXEntryActivity with it and settles. Without com.tencent.mm
 * installed, shares fail, and binding needs a login token first.
 */
package com.lordavio.scrorewall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.lordavio.lib.CSharpJavaBridge;
import com.lordavio.qujingcai.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WechatTest extends AppTestSupport {
    /**
     * The share request used in both tests; a sharePlat of 3 fails in the first test.
     */
    private static final String SHARE_JSON = "{\"sharePlat\":2,\"url\":\"https://wap.playhub.example/ball\",\"title\":\"t\",\"description\":\"d\"}";

    @Test
    public void shareFailsOnEmptyOrBadJsonAndWithoutWechat() {
        startApp();
        // An empty string, an unsupported sharePlat, and valid JSON with WeChat not installed all
        // give result 0.
        CSharpJavaBridge.Share("");
        await("\"type\":2", "\"result\":0", "分享失败");
        CSharpJavaBridge.Share("{\"sharePlat\":3}");
        await("\"type\":2", "\"result\":0", "分享失败");
        CSharpJavaBridge.Share(SHARE_JSON);
        await("\"type\":2", "\"result\":0", "分享失败");
    }

    @Test
    public void shareHearsWechatsAnswer() {
        startApp();
        // Installing the package is what lets a share reach the answer step.
        installPackage("com.tencent.mm");
        CSharpJavaBridge.Share(SHARE_JSON);
        answerAsWechat(shareResp(BaseResp.ErrCode.ERR_OK, null));
        await("\"type\":2", "\"result\":1", "分享成功");
        CSharpJavaBridge.Share(SHARE_JSON);
        answerAsWechat(shareResp(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        await("\"type\":2", "\"result\":0", "分享取消");
        CSharpJavaBridge.Share(SHARE_JSON);
        // On a send failure, errStr is passed on as the message.
        answerAsWechat(shareResp(BaseResp.ErrCode.ERR_SENT_FAILED, "network down"));
        await("\"type\":2", "\"result\":0", "network down");
    }

    @Test
    public void bindWechatPostsTheCodeWithTheLoginToken() {
        startApp();
        installPackage("com.tencent.mm");
        CSharpJavaBridge.BindWechat();
        answerAsWechat(authResp(BaseResp.ErrCode.ERR_OK, "code-1"));
        // The token was cleared in setUpPhone, so the code is refused until OnLogin.
        await("\"type\":7", "\"result\":0", "请先登录");
        CSharpJavaBridge.OnLogin("token-1", 42, 1);
        CSharpJavaBridge.BindWechat();
        answerAsWechat(authResp(BaseResp.ErrCode.ERR_OK, "code-1"));
        await("\"type\":7", "\"result\":1", "openid");
        CSharpJavaBridge.BindWechat();
        answerAsWechat(authResp(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        await("\"type\":7", "\"result\":0", "您放弃了绑定微信");
        CSharpJavaBridge.BindWechat();
        answerAsWechat(authResp(BaseResp.ErrCode.ERR_AUTH_DENIED, "denied"));
        // ERR_AUTH_DENIED is -4 in the OpenSDK; the answer carries that code and the error text.
        await("\"type\":7", "\"result\":0", "\\\"code\\\":-4", "denied");
    }

    private static BaseResp shareResp(int errCode, String errStr) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        return resp;
    }

    /** WeChat's sign-in answer: the code when it is ERR_OK, else the error text. */
    private static BaseResp authResp(int errCode, String codeOrError) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // Only an ERR_OK answer carries a code; any other answer carries errStr instead.
        resp.code = errCode == BaseResp.ErrCode.ERR_OK ? codeOrError : null;
        resp.errStr = errCode == BaseResp.ErrCode.ERR_OK ? null : codeOrError;
        return resp;
    }

    /** WeChat's side: its answer sent through the OpenSDK's channel to the app's WXEntryActivity. */
    private void answerAsWechat(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent;
        // Takes started activities until one belongs to this app, skipping any started for other
        // packages.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!app.getPackageName().equals(intent.getComponent().getPackageName()));
        // Robolectric does not launch started intents, so WXEntryActivity is built with the
        // captured one.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        settle();
    }
}
