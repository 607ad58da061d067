/*
 * Declares an abstract activity whose nested AppJsInterface lets script in a WebView read device
 * and push identifiers and request an encrypted identifier. The script can also start an app
 * update and fetch an authorisation code. Methods marked JavascriptInterface run on a WebView
 * background thread, so getFylmeCode posts its reply back to the WebView. getPushInfo and
 * getImeiSign both call getImei, which may start a permission request instead of returning an
 * identifier.
 */
package com.lordavio.scrorewall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.lordavio.PushManager;
import com.lordavio.lib.BeeplaySDK;
import com.lordavio.lib.CSharpJavaBridge;
import com.lordavio.lib.Core;
import com.lordavio.lib.manager.DeviceInfoManager;
import com.lordavio.lib.update.UpdateManager;
import com.lordavio.lib.utils.RequestCallback;
import com.lordavio.sdk.meizu.MeizuSdkManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGameAct extends Activity {

    final static class AppJsInterface {

        Activity mActivity;
        WebView mWebView;
        Context mContext;

        public AppJsInterface(Activity activity, WebView webView) {
            this.mActivity = activity;
            this.mWebView = webView;
            this.mContext = activity.getApplicationContext();
        }

        @JavascriptInterface
        public String getPushInfo() throws JSONException {
            JSONObject json = new JSONObject();

            // JSONObject.put replaces an existing key, so the imei sent is the DeviceInfoManager
            // value put two lines below; getImei still runs first and may request a permission.
            json.put("imei", getImei());
            json.put("device", DeviceInfoManager.getInstance().getDeviceId());
            json.put("imei", DeviceInfoManager.getInstance().getImei());
            json.put("agent", 2);
            json.put("jg", "");
            PushManager pushManager = BeeplaySDK.getInstance().getPushManager();
            json.put("mz", pushManager == null ? "" : pushManager.getPushId());
            json.put("os", Build.VERSION.RELEASE);
            json.put("pn", Build.BRAND);
            json.put("pt", "Android");
            // source is 2 only when the channel id equals that exact string, and 1 for every other
            // channel.
            json.put("source", !"200001219".equals(Core.getInstance().getChannelId()) ? 1 : 2);

            return json.toString();
        }

        @JavascriptInterface
        public String getImei() {

            String imei = "";

            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            try {

                // Without READ_PHONE_STATE this only starts an asynchronous request with code 3
                // and returns an empty string, so the page must ask again after the user grants
                // it.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    List<String> permissions = new ArrayList<String>();

                    permissions.add(Manifest.permission.READ_PHONE_STATE);

                    ActivityCompat.requestPermissions(mActivity, permissions.toArray(new String[permissions.size()]), 3);
                } else {

                    // Android 8.0 and later use getImei; older releases use getDeviceId.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = telephonyManager.getImei();
                    } else {
                        imei = telephonyManager.getDeviceId();
                    }

                    // Falls back to the secure Android id when the telephony call yields null.
                    if (imei == null) {
                        imei = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a SecurityException from the telephony calls, is logged
                // and turned into an empty string.
                e.printStackTrace();
                Log.e("DefaultDevice", "getImei error: " + e.getMessage());
                imei = "";
            }

            return imei;
        }

        @JavascriptInterface
        public String getImeiSign() throws Exception {
            return DesUtils.encrypt(getImei(), "YOURDESKEYPLACEHOLDER000");
        }

        @JavascriptInterface
        public void ddWDownload(String url) throws UnsupportedEncodingException {
            // The page passes the URL percent-encoded; it is decoded once here, and the update
            // starts only after install permission is confirmed, while a refusal does nothing.
            String surl = URLDecoder.decode(url, "utf-8");
            UpdateManager.getInstance().checkInstallPermission(new RequestCallback() {
                @Override
                public void onSuccess(HashMap data) {
                    CSharpJavaBridge.Update(surl, "");
                }

                @Override
                public void onFailure(String msg, int code) {

                }
            });
        }

        @JavascriptInterface
        public void getFylmeCode() {

            MeizuSdkManager.getInstance().getFylmeCode(new RequestCallback() {
                @Override
                public void onSuccess(HashMap data) {

                    // WebView calls belong on its own thread, so loadUrl is posted there rather
                    // than run on whatever thread delivers this callback.
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // 转义后作为 JS 字符串字面量传入
                            mWebView.loadUrl("javascript: fylmeCodeCallback(" + JSONObject.quote(String.valueOf(data.get("AuthCode"))) + ")");
                        }
                    });
                }

                @Override
                public void onFailure(String msg, int code) {

                }
            });
        }
    }

}
