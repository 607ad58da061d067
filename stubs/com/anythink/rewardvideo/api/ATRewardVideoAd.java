/*
 * Stand-in for the TopOn ad SDK (not served): only the members the app calls; plain solid ads.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.expressad.reward.a.d;

public class ATRewardVideoAd {
    private static final long PLAY_MILLIS = 3000;
    private final String placementId;
    private ATRewardVideoListener listener;
    private d loader;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (TextUtils.isEmpty(placementId)) {
            listener.onRewardedVideoAdFailed(new AdError("4001", "placement id is empty"));
            return;
        }
        loader = new d(placementId);
        loader.load(listener::onRewardedVideoAdLoaded);
    }

    /** Plays the loaded ad as a full-screen green view, rewards when it has played, then closes it. */
    public void show(Activity activity) {
        ATAdInfo adInfo = new ATAdInfo(loader.getCampaigns().get(0));
        View video = new View(activity);
        video.setBackgroundColor(0xFF2E7D32);
        activity.addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        video.postDelayed(() -> {
            listener.onReward(adInfo);
            ((ViewGroup) video.getParent()).removeView(video);
            listener.onRewardedVideoAdClosed(adInfo);
        }, PLAY_MILLIS);
    }
}
