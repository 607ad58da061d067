/*
 * Wraps the TopOn ads SDK: SDK init, a rewarded video with a load timeout, and one bottom banner
 * and one top native ad added over Core's current activity. A main-looper handler orders the
 * rewarded-video timeout against the load. The bannerView and nativeAdView fields each track the
 * single shown view of their kind, so showing a new one first removes the old one.
 */
package com.lordavio.sdk.topon;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.lordavio.lib.Core;
import com.lordavio.lib.utils.HashMapBuilder;
import com.lordavio.lib.utils.RequestCallback;

public class ToponManager {
    private static final String APP_ID = "a0000000000001";
    private static final String APP_KEY = "topon-app-key";
    private static final String BANNER_PLACEMENT_ID = "b0000000000001";
    private static final String NATIVE_PLACEMENT_ID = "n0000000000001";

    /**
     * Main-thread handler for the reward timeout and the load, so both run on the UI thread in
     * queue order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATBannerView bannerView;
    private ATNative atNative;
    private ATNativeAdView nativeAdView;

    private static final class ToponManagerHolder {
        private static final ToponManager toponManager = new ToponManager();
    }

    public static ToponManager getInstance() {
        return ToponManagerHolder.toponManager;
    }

    public void initApplication(Application application) {
        ATSDK.init(application, APP_ID, APP_KEY);
    }

    /**
     * 激励视频：timeout 秒内未加载完成则失败
     */
    public void showVideoAd(int advanceId, int timeout, String adId, int appID, RequestCallback callback) {
        Activity activity = Core.getInstance().getActivity();
        ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(activity, adId);
        // A one-element array lets the lambda and the listener share a mutable flag, because
        // captured locals must be effectively final. Once the flag is true, later load or fail
        // events are ignored, so the load outcome is reported only once.
        boolean[] timedOut = {false};
        Runnable onTimeout = () -> {
            timedOut[0] = true;
            callback.onFailure("广告加载超时", -1);
        };
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (timedOut[0]) return;
                // Cancels the pending timeout so that a load which finishes in time does not also
                // report a failure.
                handler.removeCallbacks(onTimeout);
                rewardVideoAd.show(activity);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                if (timedOut[0]) return;
                handler.removeCallbacks(onTimeout);
                // The SDK's code string is parsed to an int for the callback.
                callback.onFailure(adError.getDesc(), Integer.parseInt(adError.getCode()));
            }

            @Override
            public void onReward(ATAdInfo adInfo) {
                // Success is reported only when a reward is granted, not on load or close. The map
                // echoes the caller's ids and adds the show id.
                callback.onSuccess(new HashMapBuilder().put("advanceId", advanceId).put("adId", adId)
                        .put("appID", appID).put("showId", adInfo.getShowId()).build());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
                Log.d("ToponManager", "reward video closed: " + adInfo.getShowId());
            }
        });
        // timeout is in seconds, so 5 becomes 5000 ms. The timeout is queued before the load, so
        // with timeout 0 both are due at the same moment and the timeout runs first. The load's
        // result is then ignored.
        handler.postDelayed(onTimeout, timeout * 1000L);
        handler.post(rewardVideoAd::load);
    }

    public void showBannerAd() {
        // Removing any previous banner first keeps at most one banner in the content view.
        hideBannerAd();
        Activity activity = Core.getInstance().getActivity();
        bannerView = new ATBannerView(activity);
        bannerView.setPlacementId(BANNER_PLACEMENT_ID);
        // Full width, content height, pinned to the bottom of the activity's content frame.
        activity.addContentView(bannerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bannerView.loadAd();
    }

    public void hideBannerAd() {
        // Does nothing when no banner is shown, because removeFromParent skips a null or detached
        // view.
        removeFromParent(bannerView);
        bannerView = null;
    }

    public void showNativeAd(int top) {
        hideNativeAd();
        Activity activity = Core.getInstance().getActivity();
        nativeAdView = new ATNativeAdView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // top is a pixel offset from the top of the content frame; for example, 120 places the ad
        // 120 px down.
        params.topMargin = top;
        activity.addContentView(nativeAdView, params);
        // This local copy makes the listener render into the view this call added, even if a later
        // show replaces the field.
        ATNativeAdView container = nativeAdView;
        atNative = new ATNative(activity, NATIVE_PLACEMENT_ID, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                NativeAd nativeAd = atNative.getNativeAd();
                if (nativeAd != null) {
                    // Nothing is rendered when the SDK has no ad to return; load failures are only
                    // logged.
                    nativeAd.renderAdContainer(container, null);
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.d("ToponManager", "native ad failed: " + adError.getDesc());
            }
        });
        atNative.makeAdRequest();
    }

    public void hideNativeAd() {
        removeFromParent(nativeAdView);
        nativeAdView = null;
    }

    /**
     * Detaches the view from its parent; a null or unattached view is left alone.
     */
    private static void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
