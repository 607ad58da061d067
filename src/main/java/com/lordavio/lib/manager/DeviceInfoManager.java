/*
 * Collects device and app facts into a map, exposes device identifiers, wraps a PermissionChecker
 * and reports app records to the server. init must be called with an activity before the
 * permission methods are used: it creates the PermissionChecker they rely on and fills the info
 * map, and getDeviceInfo then hands out copies of that map. Identity and configuration come from
 * Core, so Core's application, ids and channel must be set before init. sendAppRecord and the
 * identifier getters do not need init; they need only Core's application.
 */
package com.lordavio.lib.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.lordavio.lib.Core;
import com.lordavio.lib.bean.AppRecordParams;
import com.lordavio.lib.constants.AppConstants;
import com.lordavio.lib.utils.PermissionChecker;
import com.lordavio.lib.utils.RequestCallback;
import com.lordavio.lib.utils.RequestHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

public class DeviceInfoManager {
    /**
     * Written only by initDeviceInfo and read only through the copy that getDeviceInfo returns.
     */
    private final HashMap<Object, Object> deviceInfo = new HashMap<>();
    /**
     * Null until init runs; checkPermission, checkMultiPermission and onRequestPermissionsResult
     * all need it set.
     */
    private PermissionChecker permissionChecker;

    private static final class DeviceInfoManagerHolder {
        private static final DeviceInfoManager deviceInfoManager = new DeviceInfoManager();
    }

    public static DeviceInfoManager getInstance() {
        return DeviceInfoManagerHolder.deviceInfoManager;
    }

    /**
     * Can run again to refresh the map, because each put overwrites the same key.
     */
    public void initDeviceInfo() {
        Application application = Core.getInstance().getApplication();
        NetworkInfo networkInfo = ((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        deviceInfo.put("deviceId", getDeviceId());
        deviceInfo.put("platform", "android");
        deviceInfo.put("appVersion", Core.getInstance().getAppVersion());
        deviceInfo.put("appChannel", Core.getInstance().getChannelId());
        deviceInfo.put("gameId", Core.getInstance().getGameId());
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("os", Build.VERSION.RELEASE);
        deviceInfo.put("ip", getIp());
        // Reports none when there is no active or connected network, wifi for a connected Wi-Fi
        // network, and mobile for any other connected type.
        deviceInfo.put("net", networkInfo == null || !networkInfo.isConnected() ? "none" : networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
        Location location = null;
        // Location is read only when coarse location permission is granted, and only as the
        // network provider's last known fix, so no new location request is made. Without
        // permission or a cached fix, lon and lat become empty strings.
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = ((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        deviceInfo.put("lon", location == null ? "" : String.valueOf(location.getLongitude()));
        deviceInfo.put("lat", location == null ? "" : String.valueOf(location.getLatitude()));
    }

    public void init(Activity activity) {
        permissionChecker = new PermissionChecker(activity);
        initDeviceInfo();
    }

    public HashMap<Object, Object> getDeviceInfo() {
        // Returns a shallow copy so callers cannot change the stored map.
        return new HashMap<>(deviceInfo);
    }

    public String getDeviceId() {
        String androidId = Settings.Secure.getString(Core.getInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android ID becomes an empty string, so callers never get null.
        return androidId == null ? "" : androidId;
    }

    public String getImei() {
        Application application = Core.getInstance().getApplication();
        String imei = null;
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            // Android O and later expose getImei; older versions use getDeviceId.
            imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        }
        // Falls back to the Android ID when permission is missing or the telephony call returns
        // null, so the result is never null.
        return imei == null ? getDeviceId() : imei;
    }

    public static boolean getIsWifi(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns the first non-loopback IPv4 address, in the order the interfaces and their addresses
     * are listed. IPv6 addresses are skipped. Returns an empty string when no address matches or
     * enumeration throws.
     */
    private static String getIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DeviceInfoManager", "getIp error: " + e.getMessage());
        }
        return "";
    }

    public void checkPermission(String permission, RequestCallback cbk) {
        permissionChecker.check(permission, cbk);
    }

    public void checkMultiPermission(String[] permissions, RequestCallback cbk) {
        permissionChecker.checkMulti(permissions, cbk);
    }

    /**
     * 在 Activity 的 onRequestPermissionsResult 中转发调用
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void sendAppRecord(int proType) {
        AppRecordParams params = new AppRecordParams();
        params.setType(proType);
        params.setDeviceId(getDeviceId());
        params.setGameId(Core.getInstance().getGameId());
        params.setChannelId(Core.getInstance().getChannelId());
        // fastjson turns the params bean into JSON and back into a HashMap, the parameter type
        // that createRequest takes. The outcome is only logged; nothing reaches the caller.
        RequestHelper.createRequest(AppConstants.BASIC_UIC_URL + "app/record", JSON.parseObject(JSON.toJSONString(params), HashMap.class), new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                Log.d("sendAppRecord", "Fail: " + msg + ", code: " + code);
            }

            @Override
            public void onSuccess(HashMap map) {
                Log.d("sendAppRecord", "Success: " + map);
            }
        });
    }
}
