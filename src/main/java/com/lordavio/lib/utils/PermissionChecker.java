/*
 * Asks for runtime permissions and reports the outcome through a RequestCallback. check and
 * checkMulti answer at once when everything is already granted or the device is older than Android
 * 6.0. Otherwise they store the callback and start a system request with a fixed code. The
 * activity must forward its result to onRequestPermissionsResult, which calls the stored callback.
 * Only one callback is kept, so a second pending request replaces the first.
 */
package com.lordavio.lib.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * @desc : 权限检查类
 * <p>
 * 使用方法：
 * <p>
 * 1. 使用 new PermissionChecker(activity) 初始化；
 * 2. check(Manifest.permission.BODY_SENSORS, callback);
 * 3. 在 Activity 的 onRequestPermissionsResult 中转发调用 onRequestPermissionsResult。
 * <p>
 */
public class PermissionChecker {

    /**
     * Every request made here uses this code; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    public static final int PERMISSION_REQUEST_CODE = 10001;

    private Activity activity;

    private RequestCallback permissionListener;

    public PermissionChecker(Activity _activity) {
        activity = _activity;
    }

    public void check(String permission, RequestCallback permissionListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int ret = this.activity.checkSelfPermission(permission);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                this.permissionListener = permissionListener;
                this.activity.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
            } else {
                permissionListener.onSuccess(null);
            }

        } else {
            permissionListener.onSuccess(null);
        }
    }

    public void checkMulti(String[] permissions, RequestCallback permissionListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean hasNoPermission = false;
            // Stops at the first missing permission; the request then asks for the whole array,
            // including entries already granted.
            for (int i = 0; i < permissions.length; i++) {
                int ret = ContextCompat.checkSelfPermission(this.activity, permissions[i]);
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    hasNoPermission = true;
                    break;
                }
            }

            if (hasNoPermission) {
                this.permissionListener = permissionListener;
                ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
            } else {
                permissionListener.onSuccess(null);
            }

        } else {
            permissionListener.onSuccess(null);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                // Results that arrive before this instance has started a request are dropped.
                if (this.permissionListener == null) {
                    return;
                }

                // An empty result array counts as failure; otherwise every entry must be granted,
                // e.g. {GRANTED, DENIED} ends false.
                boolean granted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    granted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    permissionListener.onSuccess(null);
                } else {
                    Log.d("onRequestPermissionsResult", "Fail: " );
                    permissionListener.onFailure("",0);
                }
                break;
        }
    }


}
