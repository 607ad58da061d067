/*
 * Singleton that asks the Meizu account SDK for an authorization code on Core's current activity
 * and turns the result into a RequestCallback call.
 */
package com.lordavio.sdk.meizu;

import com.lordavio.lib.Core;
import com.lordavio.lib.utils.HashMapBuilder;
import com.lordavio.lib.utils.RequestCallback;
import com.meizu.account.oauth.MzAuthenticator;

public class MeizuSdkManager {
    private static final String CLIENT_ID = "flyme-client-id";
    private static final String REDIRECT_URI = "https://sdk-api.playhub.example/flyme/callback";

    private static final class MeizuSdkManagerHolder {
        private static final MeizuSdkManager meizuSdkManager = new MeizuSdkManager();
    }

    public static MeizuSdkManager getInstance() {
        return MeizuSdkManagerHolder.meizuSdkManager;
    }

    /**
     * 魅族账号授权码，结果 key 为 AuthCode
     */
    public void getFylmeCode(RequestCallback callback) {
        // Core's activity must already be set. The client id, redirect URI and scope string are
        // passed to MzAuthenticator unchanged.
        new MzAuthenticator(CLIENT_ID, REDIRECT_URI).requestCodeAuth(Core.getInstance().getActivity(), "uc_basic_info", new MzAuthenticator.CodeCallback() {
            @Override
            public void onGetCode(String code) {
                callback.onSuccess(new HashMapBuilder().put("AuthCode", code).build());
            }

            @Override
            public void onError(String error) {
                // Errors carry only the SDK's message; the code is always 0.
                callback.onFailure(error, 0);
            }
        });
    }
}
