/*
 * Reads a device identifier once the phone-state permission is granted and hands it back as a
 * one-entry map, falling back to ANDROID_ID when no IMEI is available; it also encrypts a value
 * with DES. Results arrive only through the callback. The context is taken from Core's application
 * on every call.
 */
package com.lordavio.lib.imei;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordavio.lib.Core;
import com.lordavio.lib.manager.DeviceInfoManager;
import com.lordavio.lib.utils.DesUtils;
import com.lordavio.lib.utils.HashMapBuilder;
import com.lordavio.lib.utils.RequestCallback;

import java.util.HashMap;

public class ImeiManager {
    private Context mContext;

    /**
     * The shared instance is created on the first getInstance call, when the JVM initializes this
     * holder class.
     */
    private static final class ImeiManagerHolder {
        private static final ImeiManager imeiManager = new ImeiManager();
    }

    public static ImeiManager getInstance() {
        return ImeiManagerHolder.imeiManager;
    }

    public void getImei(RequestCallback cbk) {
        mContext = Core.getInstance().getApplication();
        try {
            DeviceInfoManager.getInstance().checkPermission(Manifest.permission.READ_PHONE_STATE, new RequestCallback() {
                @Override
                public void onFailure(String msg, int code) {
                    cbk.onFailure("用戶拒绝获取手机imei", 0);
                }

                @Override
                public void onSuccess(HashMap result) {
                    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    String imei = null;

                    // API 26 added getImei; older releases only offer getDeviceId.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = tm.getImei();
                    } else {
                        imei = tm.getDeviceId();
                    }

                    // 无法获取imei时退回使用ANDROID_ID
                    if (imei == null) {
                        imei = Settings.Secure.getString(
                                mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }

                    // If the ANDROID_ID fallback is also null, the map carries null under
                    // imeicode.
                    HashMap map = new HashMapBuilder().put("imeicode", imei).build();
                    cbk.onSuccess(map);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DefaultDevice", "getImei error: " + e.getMessage());
            cbk.onFailure("获取手机imei失败", 0);
        }
    }

    /**
     * Exceptions from DesUtils propagate to the caller, and the key is a fixed string literal.
     */
    public String getImeiSign(String sn) throws Exception {
        return DesUtils.encrypt(sn, "YOUR_IMEI_SIGN_KEY");
    }
}
