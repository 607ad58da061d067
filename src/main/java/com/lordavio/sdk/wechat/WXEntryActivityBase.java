/*
 * Invisible activity that the WeChat SDK starts with its result. Each intent, first or new, goes
 * to the shared IWXAPI for parsing, and the activity finishes at once. onResp sends auth responses
 * to WechatManager and every other response type to WXShareHandler.
 */
package com.lordavio.sdk.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页：把微信的结果交给等待中的分享或绑定
 */
public class WXEntryActivityBase extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatManager.getInstance().getApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        WechatManager.getInstance().getApi().handleIntent(intent, this);
        finish();
    }

    /**
     * Incoming requests from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            WechatManager.getInstance().onAuthResp((SendAuth.Resp) resp);
        } else {
            WXShareHandler.onResp(resp);
        }
    }
}
