/*
 * Meizu push implementation of PushManager. initApplication registers with the push SDK. The
 * nested Receiver stores the push id the SDK later delivers and handles notification taps.
 * uploadInfo reports that id with device details to the server. Because the shared pushId field
 * links these parts, uploadInfo sends an empty mz value if it runs before onRegister arrives.
 * Tapping a notification sends its URL to the SDK's web view.
 */
package com.lordavio.sdk.mzpush;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lordavio.PushManager;
import com.lordavio.lib.BeeplaySDK;
import com.lordavio.lib.CSharpJavaBridge;
import com.lordavio.lib.Core;
import com.lordavio.lib.constants.AppConstants;
import com.lordavio.lib.manager.DeviceInfoManager;
import com.lordavio.lib.utils.HashMapBuilder;
import com.lordavio.lib.utils.RequestCallback;
import com.lordavio.lib.utils.RequestHelper;
import com.meizu.cloud.pushsdk.MzPushMessage;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

import java.util.HashMap;

public class MzPushManager implements PushManager {
    private static final String APP_ID = "100000";
    private static final String APP_KEY = "mz-push-app-key";

    /**
     * Written only by Receiver.onRegister; empty until registration completes.
     */
    private String pushId = "";

    private static final class MzPushManagerHolder {
        private static final MzPushManager mzPushManager = new MzPushManager();
    }

    public static MzPushManager getInstance() {
        return MzPushManagerHolder.mzPushManager;
    }

    @Override
    public void initApplication(Application application) {
        com.meizu.cloud.pushsdk.PushManager.register(application, APP_ID, APP_KEY);
    }

    @Override
    public String getPushId() {
        return pushId;
    }

    @Override
    public void uploadInfo() {
        // imei falls back to the Android ID when it is unavailable. source is 2 only for one fixed
        // channel id and 1 for every other channel, including a null one.
        HashMap<Object, Object> parameter = new HashMapBuilder()
                .put("device", DeviceInfoManager.getInstance().getDeviceId())
                .put("imei", DeviceInfoManager.getInstance().getImei())
                .put("agent", 2)
                .put("mz", pushId)
                .put("os", Build.VERSION.RELEASE)
                .put("pn", Build.BRAND)
                .put("pt", "Android")
                .put("source", !"200001219".equals(Core.getInstance().getChannelId()) ? 1 : 2)
                .build();
        // The request's result is only logged.
        RequestHelper.createRequest(AppConstants.BASIC_UIC_URL + "push/info", parameter, new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                Log.d("MzPushManager", "uploadInfo Fail: " + msg + ", code: " + code);
            }

            @Override
            public void onSuccess(HashMap map) {
                Log.d("MzPushManager", "uploadInfo: " + map);
            }
        });
    }

    /**
     * 点击通知：打开消息中的页面
     */
    @Override
    public void onOpenPushMessage(String message) {
        // The message must be JSON with a url field. That url is stored in H5StartPage before
        // openWebview is called.
        BeeplaySDK.getInstance().H5StartPage = JSON.parseObject(message).getString("url");
        CSharpJavaBridge.openWebview();
    }

    /**
     * Push SDK callbacks arrive on this receiver, which writes to the singleton rather than to its
     * own instance.
     */
    public static class Receiver extends MzPushMessageReceiver {
        @Override
        public void onRegister(Context context, String pushId) {
            getInstance().pushId = pushId;
        }

        @Override
        public void onNotificationClicked(Context context, MzPushMessage message) {
            // The notification's self-defined content string is treated as the JSON message.
            getInstance().onOpenPushMessage(message.getSelfDefineContentString());
        }
    }
}
