/*
 * Stand-in for the TopOn ad SDK (not served): only the members the app calls; plain solid ads.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

/** A banner: a solid orange strip once loaded. */
public class ATBannerView extends FrameLayout {
    private String placementId;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        if (!TextUtils.isEmpty(placementId)) {
            setBackgroundColor(0xFFEF6C00);
            setMinimumHeight(150);
        }
    }
}
