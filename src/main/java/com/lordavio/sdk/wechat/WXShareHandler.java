/*
 * Shares a web page link to WeChat and later delivers the result to the waiting ShareListener.
 * share builds the message and sends it through WechatManager's api. It keeps the listener in a
 * static field only when the send is accepted. WXEntryActivityBase then calls onResp, which takes
 * and clears that listener.
 */
package com.lordavio.sdk.wechat;

import android.app.Activity;

import com.lordavio.lib.share.ShareListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;

public class WXShareHandler {
    /**
     * Holds at most one pending share; a newly accepted share replaces one that has not been
     * answered.
     */
    private static ShareListener shareListener;

    /**
     * sharePlat 1: 微信好友，2: 朋友圈
     */
    public void share(Activity activity, HashMap parameter, ShareListener listener) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = (String) parameter.get("url");
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = (String) parameter.get("title");
        message.description = (String) parameter.get("description");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // sharePlat must hold an Integer. A value of 1 sends to a chat, and any other value, such
        // as 2, posts to the timeline.
        req.scene = (int) parameter.get("sharePlat") == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        IWXAPI api = WechatManager.getInstance().getApi();
        // When WeChat is missing or refuses the request, the error is reported at once and no
        // listener is kept.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            listener.shareError("分享失败");
            return;
        }
        shareListener = listener;
    }

    static void onResp(BaseResp resp) {
        ShareListener listener = shareListener;
        // The listener is cleared before dispatch, so each listener is answered once and a stray
        // response with nothing pending is dropped.
        shareListener = null;
        if (listener == null) return;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.shareSuccess();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.shareCancel();
        } else {
            listener.shareError(resp.errStr == null ? "分享失败" : resp.errStr);
        }
    }
}
