/*
 * Owns the WeChat API handle and the WeChat bind flow. init must run first, because getApi,
 * bindWechat and the share handler all use the api it creates. bindWechat sends an auth request
 * and keeps the listener. WXEntryActivityBase later passes the response to onAuthResp, which sends
 * the code to the server and reports the server's result.
 */
package com.lordavio.sdk.wechat;

import android.app.Application;

import com.lordavio.lib.constants.AppConstants;
import com.lordavio.lib.login.LoginResultListener;
import com.lordavio.lib.utils.HashMapBuilder;
import com.lordavio.lib.utils.RequestCallback;
import com.lordavio.lib.utils.RequestHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WechatManager {
    static final String APP_ID = "wx0000000000000001";

    private IWXAPI api;
    /**
     * The single pending bind listener, set only after the request has been sent.
     */
    private LoginResultListener loginListener;

    private static final class WechatManagerHolder {
        private static final WechatManager wechatManager = new WechatManager();
    }

    public static WechatManager getInstance() {
        return WechatManagerHolder.wechatManager;
    }

    public void init(Application application) {
        api = WXAPIFactory.createWXAPI(application, APP_ID, false);
        api.registerApp(APP_ID);
    }

    IWXAPI getApi() {
        return api;
    }

    public void bindWechat(LoginResultListener listener) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bind_wechat";
        // If WeChat is not installed or the request is not sent, the failure is reported with code
        // -1 and no listener is kept.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            listener.loginFailed(-1, "请先安装微信");
            return;
        }
        loginListener = listener;
    }

    /**
     * 微信授权结果：code 交给服务器绑定
     */
    void onAuthResp(SendAuth.Resp resp) {
        LoginResultListener listener = loginListener;
        // The listener is taken and cleared first, so one response answers one bind and any
        // duplicate response is ignored.
        loginListener = null;
        if (listener == null) return;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // On success, the listener receives the server's response map, not the WeChat code.
            RequestHelper.createRequest(AppConstants.BASIC_UIC_URL + "wechat/bind", new HashMapBuilder().put("code", resp.code).build(), new RequestCallback() {
                @Override
                public void onFailure(String msg, int code) {
                    listener.loginFailed(code, msg);
                }

                @Override
                public void onSuccess(HashMap map) {
                    listener.loginSuccess(map);
                }
            });
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.loginCancel();
        } else {
            listener.loginFailed(resp.errCode, resp.errStr);
        }
    }
}
