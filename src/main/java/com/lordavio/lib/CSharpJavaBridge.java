/*
 * Static entry points called from the C# game side. Each forwards to BeeplaySDK or a manager
 * singleton and, where it replies, answers through JavaCSharpBridge.CallUnityCallback with an
 * action code, a RESULT_SUCCESS or RESULT_FAIL flag and a string, often a map serialised by
 * fastjson. GetDeviceInfo reads BeeplaySDK's stage and map fields, and DownInBack, IsInstallApk
 * and InstallApk share a downloaded file path through SimpleCacheManager.
 */
package com.lordavio.lib;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lordavio.lib.imei.ImeiManager;
import com.lordavio.lib.login.LoginResultListener;
import com.lordavio.lib.manager.DeviceInfoManager;
import com.lordavio.lib.manager.SimpleCacheManager;
import com.lordavio.lib.share.ShareListener;
import com.lordavio.lib.update.UpdateManager;
import com.lordavio.lib.update.UpdateStateListener;
import com.lordavio.lib.utils.HashMapBuilder;
import com.lordavio.lib.utils.JavaCSharpBridge;
import com.lordavio.lib.utils.RequestCallback;
import com.lordavio.lib.utils.RequestHelper;
import com.lordavio.scrorewall.WebviewActivity;
import com.lordavio.sdk.meizu.MeizuSdkManager;
import com.lordavio.sdk.wechat.WechatManager;

import java.util.Date;
import java.util.HashMap;

public class CSharpJavaBridge {
    /**
     * Flag passed as the second argument of each CallUnityCallback here.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAIL = 0;
    /**
     * Action codes passed as the first argument so the caller can tell which request a reply
     * answers; GetImeiInfo replies under ASK_H5.
     */
    private static final int GET_DEVICE_INFO = 1;
    private static final int SHARE = 2;
    private static final int SHOW_REWARD_AD = 3;
    private static final int ON_LOGIN = 5;
    private static final int UPDATE = 6;
    private static final int BIND_WECHAT = 7;
    private static final int CHECK_PERMISSION = 8;
    private static final int ASK_H5 = 9;
    private static final int MEIZU_FLYME_CODE = 10;
    private static final int IS_INSTALL_APK = 15;

    /**
     * Replies by stage: 2 sends nothing, and 1 sends the map that BeeplaySDK.showQuDao cached.
     */
    public static void GetDeviceInfo() {
        Log.d("onOpenPushMessage", "222: " + BeeplaySDK.getInstance().stage);
        if (BeeplaySDK.getInstance().stage == 2) return;
        if (BeeplaySDK.getInstance().stage == 1) {
            JavaCSharpBridge.CallUnityCallback(GET_DEVICE_INFO, RESULT_SUCCESS, JSON.toJSONString(BeeplaySDK.getInstance().map));
            return;
        }
        // clientAsk is set to true just before it is tested, so for any stage other than 1 or 2
        // the method returns here.
        BeeplaySDK.getInstance().clientAsk = true;
        if (BeeplaySDK.getInstance().clientAsk) return;
        Log.d("onOpenPushMessage", "222: ");
        RequestHelper.createRequest("https://sdk-api.playhub.example/platform/api/app/version", null, new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {

                Log.d("onOpenPushMessage", "Fail: " + msg + ", code: " + code);

            }

            @Override
            public void onSuccess(HashMap map) {
                Log.d("onOpenPushMessage6", "Fail: ");
                // Device info merged with the version response; the IMEI fields are later merged
                // into the same map.
                HashMap<Object, Object> res = DeviceInfoManager.getInstance().getDeviceInfo();
                res.putAll(map);
                String channelId = Core.getInstance().getChannelId();
                // 魅族渠道
                if (!"200001219".equals(channelId)) {
                    Log.d("UnityToAndroid", "GetDeviceInfo: " + JSON.toJSONString(res));
                    JavaCSharpBridge.CallUnityCallback(GET_DEVICE_INFO, RESULT_SUCCESS, JSON.toJSONString(res));
                    return;
                }
                Log.d("onOpenPushMessage3", "Fail: ");
                // A failed IMEI read, like the failed requests around it, is only logged and sends
                // no reply.
                ImeiManager.getInstance().getImei(new RequestCallback() {
                    @Override
                    public void onFailure(String msg, int code) {
                        Log.d("onOpenPushMessage2", "Fail: " + msg + ", code: " + code);
                    }

                    @Override
                    public void onSuccess(HashMap map) {
                        // An exception from getImeiSign leaves the sign empty, and it is stored
                        // under imdiSign as spelled.
                        String imeiSign = "";
                        try {
                            imeiSign = ImeiManager.getInstance().getImeiSign((String) map.get("imeicode"));
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                        map.put("imdiSign", imeiSign);
                        res.putAll(map);
                        HashMap<Object, Object> parameter = new HashMapBuilder().put("imei", map.get("imeicode")).put("imeiSign", imeiSign).build();
                        RequestHelper.createRequest("https://uic-api.playhub.example/uic/api/meizu/check", parameter, new RequestCallback() {
                            @Override
                            public void onFailure(String msg, int code) {
                                Log.d("onOpenPushMessage1", "Fail: " + msg + ", code: " + code);
                            }

                            @Override
                            public void onSuccess(HashMap map) {
                                res.put("urls", map.get("url"));

                                // The response must carry url. "lucky" answers with res; any other
                                // value still answers unless res holds 9 under force, in which
                                // case the web view opens and no reply is sent.
                                if (map.get("url").equals("lucky")) {
                                    JavaCSharpBridge.CallUnityCallback(GET_DEVICE_INFO, RESULT_SUCCESS, JSON.toJSONString(res));
                                } else {
                                    // res must hold a number under force, or this cast throws.
                                    if ((int) res.get("force")!=9){
                                        JavaCSharpBridge.CallUnityCallback(GET_DEVICE_INFO, RESULT_SUCCESS, JSON.toJSONString(res));
                                    }
                                    else{
                                        openWebview();
                                    }
                                }


                            }
                        });

                    }
                });
            }
        });
    }


    /**
     * Opens WebviewActivity with H5StartPage, or the fixed fallback page when that is empty,
     * passed as the jumpUrl extra.
     */
    public static void openWebview() {
        String jumpUrl = !TextUtils.isEmpty(BeeplaySDK.getInstance().H5StartPage) ? BeeplaySDK.getInstance().H5StartPage : "https://wap.playhub.example/ball/game.html?channel=100070";
        Intent intent = new Intent(Core.getInstance().getApplication(), WebviewActivity.class);
        intent.putExtra("jumpUrl", jumpUrl);
        // CLEAR_TOP closes any activities above a running WebviewActivity in the task; the 0, 0
        // transition below turns off the switch animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Core.getInstance().getActivity().startActivity(intent);
        Core.getInstance().getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Maps the three share outcomes to replies: success and cancel send fixed text, and errors
     * send the message from BeeplaySDK.share.
     */
    public static void Share(String parameter) {

        BeeplaySDK.getInstance().share(parameter, new ShareListener() {
            @Override
            public void shareSuccess() {
                JavaCSharpBridge.CallUnityCallback(SHARE, RESULT_SUCCESS, "分享成功");
            }

            @Override
            public void shareError(String msg) {
                JavaCSharpBridge.CallUnityCallback(SHARE, RESULT_FAIL, msg);
            }

            @Override
            public void shareCancel() {
                JavaCSharpBridge.CallUnityCallback(SHARE, RESULT_FAIL, "分享取消");
            }
        });
    }

    /**
     * Failures reply with the message with the error code appended; success replies with the
     * result map as JSON.
     */
    public static void ShowRewardAd(int advanceId, int timeout, String adId, int appID) {

        BeeplaySDK.getInstance().ShowRewardAd(advanceId, timeout, adId, appID, new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                JavaCSharpBridge.CallUnityCallback(SHOW_REWARD_AD, RESULT_FAIL, msg + " 错误码:" + code);
            }

            @Override
            public void onSuccess(HashMap map) {
                JavaCSharpBridge.CallUnityCallback(SHOW_REWARD_AD, RESULT_SUCCESS, JSON.toJSONString(map));

            }
        });
    }

    /**
     * This and the three ad calls below forward to BeeplaySDK, which posts them to the UI thread;
     * none of them replies.
     */
    public static void showBannerAd() {
        BeeplaySDK.getInstance().showBannerAd();
    }

    public static void hideBannerAd() {
        BeeplaySDK.getInstance().hideBannerAd();
    }

    public static void showNativeAd(int top) {
        BeeplaySDK.getInstance().showNativeAd(top);
    }

    public static void hideNativeAd() {
        BeeplaySDK.getInstance().hideNativeAd();
    }

    public static void OnLogin(String accessToken, int userId, int proType) {
        BeeplaySDK.getInstance().onLogin(accessToken, userId, proType);
    }

    /**
     * The file name is the last path segment of url, then the current time in milliseconds, then
     * .apk: for .../game.apk at 123 ms it is game.apk123.apk, and a url with no slash is used
     * whole. Progress and completion both send RESULT_SUCCESS with an empty string.
     */
    public static void Update(String url, String md5) {

        String[] split = url.split("/");
        String name = split.length > 0 ? split[split.length - 1] : "";
        UpdateManager.getInstance().startAppUpdate(url, name + new Date().getTime() + ".apk", true, new UpdateStateListener() {
            @Override
            public void onProgress(int downloadSize, int totalSize) {
                JavaCSharpBridge.CallUnityCallback(UPDATE, RESULT_SUCCESS, "");
            }

            @Override
            public void onComplete(String filePath) {
                JavaCSharpBridge.CallUnityCallback(UPDATE, RESULT_SUCCESS, "");
            }

            @Override
            public void onFailure(String msg) {
                JavaCSharpBridge.CallUnityCallback(UPDATE, RESULT_FAIL, msg);
            }
        });
    }

    /**
     * Runs only on Wi-Fi; otherwise it returns at once and nothing is cached. The name has no
     * timestamp, and no reply is sent.
     */
    public static void DownInBack(String url, String name) {
        if (!DeviceInfoManager.getIsWifi(Core.getInstance().getApplication())) return;
        String[] split = url.split("/");
        String str = split.length > 0 ? split[split.length - 1] : "";
        UpdateManager.getInstance().startAppUpdate(url, str + ".apk", false, new UpdateStateListener() {
            @Override
            public void onProgress(int downloadSize, int totalSize) {

            }

            @Override
            public void onComplete(String filePath) {
                // The finished path is cached under name, the key that IsInstallApk and InstallApk
                // later read as store.
                SimpleCacheManager.getInstance().putString(name, filePath);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Success sends the result map. Failure sends the code and message, and cancel sends code 0
     * with a fixed message; both go out as RESULT_FAIL and are logged as the same event.
     */
    public static void BindWechat() {
        WechatManager.getInstance().bindWechat(new LoginResultListener() {
            @Override
            public void loginSuccess(HashMap res) {
                JavaCSharpBridge.CallUnityCallback(BIND_WECHAT, RESULT_SUCCESS, JSON.toJSONString(res));
            }

            @Override
            public void loginFailed(int result, String msg) {
                HashMap<Object, Object> map = new HashMapBuilder().put("code", result).put("message", msg).build();
                RequestHelper.burningPoint("A_HYXYX0006000390", new HashMapBuilder().put("code", "code=" + result + "error=" + msg).build());
                JavaCSharpBridge.CallUnityCallback(BIND_WECHAT, RESULT_FAIL, JSON.toJSONString(map));
            }

            @Override
            public void loginCancel() {

                HashMap<Object, Object> map = new HashMapBuilder().put("code", 0).put("message", "您放弃了绑定微信，不能提现哦~").build();
                RequestHelper.burningPoint("A_HYXYX0006000390", new HashMapBuilder().put("code", "code=" + 0 + "error=" + "您放弃了绑定微信，不能提现哦~").build());
                JavaCSharpBridge.CallUnityCallback(BIND_WECHAT, RESULT_FAIL, JSON.toJSONString(map));
            }
        });
    }

    /**
     * BeeplaySDK.checkPermission calls onSuccess on both outcomes, so the reply is RESULT_SUCCESS.
     */
    public static void CheckPermission() {
        BeeplaySDK.getInstance().checkPermission(new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                JavaCSharpBridge.CallUnityCallback(CHECK_PERMISSION, RESULT_FAIL, "");
            }

            @Override
            public void onSuccess(HashMap map) {
                JavaCSharpBridge.CallUnityCallback(CHECK_PERMISSION, RESULT_SUCCESS, "");
            }
        });
    }


    /**
     * Replies under the ASK_H5 code; when getImeiSign throws, the map still goes out with an empty
     * imdiSign.
     */
    public static void GetImeiInfo() {
        ImeiManager.getInstance().getImei(new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                JavaCSharpBridge.CallUnityCallback(ASK_H5, RESULT_FAIL, msg);
            }

            @Override
            public void onSuccess(HashMap map) {
                String imeiSign = "";
                try {
                    imeiSign = ImeiManager.getInstance().getImeiSign((String) map.get("imeicode"));
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                map.put("imdiSign", imeiSign);
                JavaCSharpBridge.CallUnityCallback(ASK_H5, RESULT_SUCCESS, JSON.toJSONString(map));
            }
        });
    }


    /**
     * Replies with MeizuSdkManager's result map as JSON, or with its failure message.
     */
    public static void getFylmeCode() {
        MeizuSdkManager.getInstance().getFylmeCode(new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                JavaCSharpBridge.CallUnityCallback(MEIZU_FLYME_CODE, RESULT_FAIL, msg);
            }

            @Override
            public void onSuccess(HashMap map) {
                JavaCSharpBridge.CallUnityCallback(MEIZU_FLYME_CODE, RESULT_SUCCESS, JSON.toJSONString(map));
            }
        });
    }

    /**
     * System.exit(0) ends the process at once, without the usual activity lifecycle callbacks.
     */
    public static void ExitApp() {
        System.exit(0);
    }

    /**
     * hideSplash posts the removal to the UI thread, so this returns before the view is gone.
     */
    public static void CloseSplash() {
        Log.d("onOpenPushMessage", "CloseSplash: ");
        BeeplaySDK.getInstance().hideSplash();
    }

    /**
     * Replies RESULT_FAIL when the lookup under store gives the "" default, meaning DownInBack
     * cached nothing there, and RESULT_SUCCESS otherwise; whether the file still exists is not
     * checked.
     */
    public static void IsInstallApk(String body, String store) {
        String filePath = SimpleCacheManager.getInstance().getString(store, "");

        JavaCSharpBridge.CallUnityCallback(IS_INSTALL_APK, filePath == "" ? RESULT_FAIL : RESULT_SUCCESS, "");
    }

    /**
     * Installs from the path DownInBack cached under store; with nothing cached, the empty default
     * is passed to installApk as is.
     */
    public static void InstallApk(String store) {

        String filePath = SimpleCacheManager.getInstance().getString(store, "");
        UpdateManager.getInstance().installApk(filePath);

    }
}
