/*
 * Process-wide singleton that wires the app's native side: it keeps the application and main
 * activity in Core, starts the ad, share, update and push managers, and runs a startup version
 * check that gathers device info for the caller. Calls depend on order: initApplication must come
 * before initApplication2, which showQuDao runs on success, and bindMainActivityLifeCircle with
 * type 1 must come before share or the UI-thread ad and splash calls.
 */
package com.lordavio.lib;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lordavio.PushManager;
import com.lordavio.lib.imei.ImeiManager;
import com.lordavio.lib.manager.DeviceInfoManager;
import com.lordavio.lib.manager.SimpleCacheManager;
import com.lordavio.lib.share.ShareListener;
import com.lordavio.lib.update.UpdateManager;
import com.lordavio.lib.utils.HashMapBuilder;
import com.lordavio.lib.utils.RequestCallback;
import com.lordavio.lib.utils.RequestHelper;
import com.lordavio.scrorewall.BuildConfig;
import com.lordavio.sdk.topon.ToponManager;
import com.lordavio.sdk.wechat.WXShareHandler;
import com.lordavio.sdk.wechat.WechatManager;
import com.meizu.compaign.R;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;

public class BeeplaySDK {

    /**
     * Holder idiom: the one instance is built when BeeplaySdkHolder is first loaded, on the first
     * call here.
     */
    public static BeeplaySDK getInstance() {
        return BeeplaySdkHolder.instance;
    }

    /**
     * Read by CSharpJavaBridge.openWebview, which falls back to a fixed page while this is empty.
     */
    public String H5StartPage = "";
    /**
     * Set by showQuDao to the merged device and version data; CSharpJavaBridge.GetDeviceInfo sends
     * it when stage is 1.
     */
    public HashMap map = null;
    public Boolean clientAsk = false;
    /**
     * When true, showSplash adds its view invisible for reShowSplash to show later.
     */
    public Boolean showImage = false;
    /**
     * Read by CSharpJavaBridge.GetDeviceInfo: 1 replies with map, 2 sends no reply; no code here
     * changes it.
     */
    public int stage = 0;

    AnimationDrawable animationDrawable = null;

    /**
     * Static, so reShowSplash and hideSplash reach the view from the last showSplash call;
     * hideSplash sets it back to null.
     */
    private static ImageView splashImageView;

    private static ImageView splashchilun;
    /**
     * Set by bindMainActivityLifeCircle; share passes it to WXShareHandler, so it is null if no
     * binding has happened yet.
     */
    private Activity activity;

    private PushManager pushManager;

    public void onAppAttach(String appId, String channelId, String appKey, String appSecret) {
        Core.getInstance().onAppAttach(appId, channelId, appKey, appSecret);
    }

    /**
     * Core must hold the application first, since initApplication2 reads it back from there.
     */
    public void initApplication(Application application) {
        Core.getInstance().setApplication(application);
        DeviceInfoManager.getInstance().initDeviceInfo();
    }

    /**
     * Runs from showQuDao after the version request succeeds; push setup is skipped when
     * getPushManager returns null.
     */
    public void initApplication2() {
        Application application = Core.getInstance().getApplication();
        ToponManager.getInstance().initApplication(application);
        WechatManager.getInstance().init(application);
        UpdateManager.getInstance().initApplication(application);
        Log.d("initApplication2","pushId");
        PushManager push = getPushManager();
        if (push != null) push.initApplication(application);
    }
    /**
     * Loads the backend once through a public static no-argument getInstance on the class named by
     * BuildConfig.PushManagerClzName. Any failure prints the trace and returns null without
     * caching, so each later call tries again.
     */
    public PushManager getPushManager() {
        if (this.pushManager != null) {
            return this.pushManager;
        }

        try {
            Class<?> clazz = Class.forName(BuildConfig.PushManagerClzName);
            Method getInstanceMethod = clazz.getMethod("getInstance");
            this.pushManager = (PushManager) getInstanceMethod.invoke(null);
            return this.pushManager;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only type 1 does anything; the activity is kept here for share and in Core for the UI-thread
     * calls.
     */
    public void bindMainActivityLifeCircle(int type, Activity activity) {
        if (type == 1) {
            this.activity = activity;
            Core.getInstance().setActivity(activity);
            UpdateManager.getInstance().bindMainActivityLifeCircle(type, activity);
            DeviceInfoManager.getInstance().init(activity);
        }
    }

    /**
     * An empty string, a missing sharePlat, or a value other than 1 or 2 all end in shareError.
     */
    public void share(String jsonParameter, ShareListener shareListener) {
        if (TextUtils.isEmpty(jsonParameter)) {
            shareListener.shareError("分享失败");
            return;
        }
        HashMap parameter = JSON.parseObject(jsonParameter, HashMap.class);
        if (parameter == null || parameter.get("sharePlat") == null) {
            shareListener.shareError("分享失败");
            return;
        }
        // sharePlat must be a JSON number so fastjson yields an Integer for this cast;
        // {"sharePlat":2} gives 2.
        int sharePlat = (int) parameter.get("sharePlat");
        if (sharePlat == 1 || sharePlat == 2) {
            new WXShareHandler().share(activity, parameter, shareListener);
        } else {
            shareListener.shareError("分享失败");
        }
    }

    public void ShowRewardAd(int advanceId, int timeout, String adId, int appID, RequestCallback requestCallback) {
        ToponManager.getInstance().showVideoAd(advanceId, timeout, adId, appID, requestCallback);
    }

    /**
     * Posted to the UI thread of Core's activity, which must already be set; the same holds for
     * the three methods below.
     */
    public void showBannerAd() {
        Core.getInstance().getActivity().runOnUiThread(() -> {
            ToponManager.getInstance().showBannerAd();
        });

    }

    public void hideBannerAd() {
        Core.getInstance().getActivity().runOnUiThread(() -> {
            ToponManager.getInstance().hideBannerAd();
        });

    }

    public void showNativeAd(int top) {
        Core.getInstance().getActivity().runOnUiThread(() -> {
            ToponManager.getInstance().showNativeAd(top);
        });
    }

    public void hideNativeAd() {
        Core.getInstance().getActivity().runOnUiThread(() -> {
            ToponManager.getInstance().hideNativeAd();
        });
    }

    /**
     * The token and user id go into RequestHelper's static fields before the app record and push
     * info are sent.
     */
    public void onLogin(String accessToken, int userId, int proType) {
        RequestHelper.accessToken = accessToken;
        RequestHelper.userId = userId;
        DeviceInfoManager.getInstance().sendAppRecord(proType);
        PushManager push = getPushManager();
        if (push != null) push.uploadInfo();
        // 0 is the default for a missing key, so only the first login writes the time and later
        // logins keep it.
        long registerTime = SimpleCacheManager.getInstance().getLong("newplayerTime", 0);
        if (registerTime == 0) {
            SimpleCacheManager.getInstance().putLong("newplayerTime", new Date().getTime());
        }

    }

    /**
     * Both outcomes end in cbk.onSuccess(null), so callers always see success.
     */
    public void checkPermission(RequestCallback cbk) {
        DeviceInfoManager.getInstance().checkMultiPermission(new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE"
        }, new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                cbk.onSuccess(null);
            }

            @Override
            public void onSuccess(HashMap map) {
                cbk.onSuccess(null);
            }
        });
    }

    /**
     * On failure it calls itself again with the same arguments, with no delay or limit, until the
     * version request succeeds.
     */
    public void showQuDao(Activity activity, RequestCallback cbk) {
        RequestHelper.createRequest("https://sdk-api.playhub.example/platform/api/app/version", null, new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                showQuDao(activity, cbk);
            }

            @Override
            public void onSuccess(HashMap map) {
                RequestHelper.burningPoint("S_00000000000006",null);
                BeeplaySDK.getInstance().initApplication2();
              HashMap res = DeviceInfoManager.getInstance().getDeviceInfo();
                // map is the same object as res, so every later change to res also shows in map.
                BeeplaySDK.this.map = res;
                res.putAll(map);
                String channelId = Core.getInstance().getChannelId();
                // 魅族渠道
                if (!"200001219".equals(channelId)) {
                    Log.d("UnityToAndroid", "GetDeviceInfo: " + JSON.toJSONString(res));
                    cbk.onSuccess(res);
                    return;
                }
                // A failed IMEI read, or a failed check request below, goes to cbk.onFailure with
                // its message and code.
                ImeiManager.getInstance().getImei(new RequestCallback() {
                    @Override
                    public void onFailure(String msg, int code) {
                        Log.d("onOpenPushMessage2", "Fail: " + msg + ", code: " + code);
                        cbk.onFailure(msg, code);
                    }

                    @Override
                    public void onSuccess(HashMap map) {
                        // If getImeiSign throws, the check is still sent with an empty sign.
                        String imeiSign = "";
                        try {
                            imeiSign = ImeiManager.getInstance().getImeiSign((String) map.get("imeicode"));
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                        // Stored under imdiSign, spelled as is, though the request below sends the
                        // sign as imeiSign.
                        map.put("imdiSign", imeiSign);

                        res.putAll(map);
                        HashMap<Object, Object> parameter = new HashMapBuilder().put("imei", map.get("imeicode")).put("imeiSign", imeiSign).build();
                        RequestHelper.burningPoint("S_00000000000004",null);
                        RequestHelper.createRequest("https://uic-api.playhub.example/uic/api/meizu/check", parameter, new RequestCallback() {
                            @Override
                            public void onFailure(String msg, int code) {

                                Log.d("onOpenPushMessage1", "Fail: " + msg + ", code: " + code);
                                cbk.onFailure(msg, code);
                            }

                            @Override
                            public void onSuccess(HashMap map) {

                                RequestHelper.burningPoint("S_00000000000005", new HashMapBuilder().put("user_type", map.get("url")).build());

                                res.put("urls", map.get("url"));
                                // url must be present, since equals is called on it: "lucky"
                                // passes res to cbk.onSuccess, and anything else calls
                                // cbk.onFailure("", 0) and then opens the web view.
                                if (map.get("url").equals("lucky")) {

                                    cbk.onSuccess(res);
                                }
                                else{
                                    cbk.onFailure("", 0);
                                    CSharpJavaBridge.openWebview();
                                  
                                }


                            }
                        });

                    }
                });

            }
        });
    }

    public void reShowSplash() {
        if (splashImageView == null) return;
        splashImageView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示欢迎界面
     */
    public void showSplash(Activity activity, int type) {
        // The context is Core's activity, while the view goes into the activity argument; type 0
        // picks bg, other values loading.
        splashImageView = new ImageView(Core.getInstance().getActivity());
        if (type == 0) {
            splashImageView.setBackgroundResource(R.drawable.bg);
        } else {
            splashImageView.setBackgroundResource(R.drawable.loading);
        }

        if (showImage) {
            splashImageView.setVisibility(View.INVISIBLE);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.NO_GRAVITY
        );
        WindowManager.LayoutParams wm = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Runs on the calling thread, unlike hideSplash, so callers must be on the UI thread.
        activity.addContentView(splashImageView, wm);

    }

    /**
     * 关闭欢迎界面
     */
    public void hideSplash() {
        // The null check inside makes repeat calls harmless, and clearing the field makes
        // reShowSplash a no-op.
        Core.getInstance().getActivity().runOnUiThread(() -> {
            if (splashImageView != null) {
                ((ViewGroup) splashImageView.getParent()).removeView(splashImageView);
                splashImageView = null;


            }
        });
    }

    private static final class BeeplaySdkHolder {
        private static final BeeplaySDK instance = new BeeplaySDK();
    }
}
