/*
 * Full-screen WebView page that enables JavaScript, exposes an AppJsInterface to page scripts as
 * the global object android, and loads the URL from the intent's jumpUrl extra.
 */
package com.lordavio.scrorewall;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

public class WebviewActivity extends BaseGameAct {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AppJsInterface(this, webView), "android");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("jumpUrl"));
    }
}
