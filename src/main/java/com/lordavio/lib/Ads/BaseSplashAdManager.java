/*
 * Subclasses must show a splash ad inside the given container and report through the callback;
 * setSkipView does nothing unless overridden.
 */
package com.lordavio.lib.Ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lordavio.lib.utils.RequestCallback;

public abstract class BaseSplashAdManager {

    public abstract void showSplashAd(Activity activity,ViewGroup containerView, RequestCallback adCallback);
    public void setSkipView(View skipView){
    }
}
