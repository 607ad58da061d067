/*
 * Unity launcher activity. On creation it binds the SDK to its lifecycle, shows the splash and
 * runs the channel check. It also forwards permission results to DeviceInfoManager so that the
 * PermissionChecker created in its init receives them.
 */
package com.lordavio.scrorewall;

import android.os.Bundle;
import android.text.TextUtils;

import com.lordavio.lib.BeeplaySDK;
import com.lordavio.lib.CSharpJavaBridge;
import com.lordavio.lib.manager.DeviceInfoManager;
import com.lordavio.lib.utils.JavaCSharpBridge;
import com.lordavio.lib.utils.RequestCallback;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeeplaySDK sdk = BeeplaySDK.getInstance();
        sdk.bindMainActivityLifeCircle(1, this);
        sdk.showSplash(this, 0);
        sdk.showQuDao(this, new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                // An empty message means an H5 page was opened rather than a failure, so stage
                // becomes 2. A real failure is reported to Unity only when clientAsk is set.
                if (TextUtils.isEmpty(msg)) {
                    // 已打开 H5 页面
                    sdk.stage = 2;
                } else if (sdk.clientAsk) {
                    // 渠道检查失败：告诉 Unity（1 = GetDeviceInfo）
                    JavaCSharpBridge.CallUnityCallback(1, 0, msg);
                }
            }

            @Override
            public void onSuccess(HashMap map) {
                // Success sets stage 1. Device info is pushed to Unity at this point only when
                // clientAsk is set.
                sdk.stage = 1;
                if (sdk.clientAsk) {
                    CSharpJavaBridge.GetDeviceInfo();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DeviceInfoManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
