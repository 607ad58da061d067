/*
 * Robolectric tests that drive ads through the CSharpJavaBridge entry points. They check what is
 * sent to Unity and which views are added to the activity.
 */
package com.lordavio.scrorewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;
import com.lordavio.lib.CSharpJavaBridge;

import org.junit.Test;

public class AdsTest extends AppTestSupport {

    @Test
    public void rewardAdRewardsOrFailsOnEmptyPlacementOrTimeout() {
        startApp();
        CSharpJavaBridge.ShowRewardAd(7, 5, "r1", 90000);
        // Success is type 3 with result 1. The data is JSON inside a string, so its quotes appear
        // escaped, and the show id is expected to start with the ad id.
        await("\"type\":3", "\"result\":1", "\\\"advanceId\\\":7", "\\\"adId\\\":\\\"r1\\\"", "\\\"appID\\\":90000", "\\\"showId\\\":\\\"r1-");
        CSharpJavaBridge.ShowRewardAd(7, 5, "", 90000);
        // An empty ad id is expected to fail with code 4001.
        await("\"type\":3", "\"result\":0", "placement id is empty 错误码:4001");
        heard();
        // Timeout 0 queues the timeout before the load, so failure -1 arrives first and the later
        // load is ignored.
        CSharpJavaBridge.ShowRewardAd(7, 0, "r1", 90000);
        await("\"type\":3", "\"result\":0", "广告加载超时 错误码:-1");
        assertFalse(heard().contains("\"result\":1"));  // the load that came too late shows nothing
    }

    @Test
    public void bannerAndNativeAdsShowOnTheActivityAndGo() {
        MainActivity activity = startApp();
        ViewGroup content = activity.findViewById(android.R.id.content);
        CSharpJavaBridge.showBannerAd();
        // Each shown ad is added last, so it is the content view's final child.
        ATBannerView banner = (ATBannerView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(150, banner.getMinimumHeight());
        CSharpJavaBridge.showNativeAd(120);
        ATNativeAdView nativeAd = (ATNativeAdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(120, ((FrameLayout.LayoutParams) nativeAd.getLayoutParams()).topMargin);
        // One child means the native ad was rendered into its container.
        assertEquals(1, nativeAd.getChildCount());
        CSharpJavaBridge.hideBannerAd();
        CSharpJavaBridge.hideNativeAd();
        assertNull(banner.getParent());
        assertNull(nativeAd.getParent());
    }
}
