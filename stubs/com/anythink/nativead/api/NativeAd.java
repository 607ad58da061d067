/*
 * Stand-in for the TopOn ad SDK (not served): only the members the app calls; plain solid ads.
 */
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;

/** A native ad: renders as a solid purple block. */
public class NativeAd {
    public void renderAdContainer(ATNativeAdView container, View selfRenderView) {
        View ad = new View(container.getContext());
        ad.setBackgroundColor(0xFF6A1B9A);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
    }
}
