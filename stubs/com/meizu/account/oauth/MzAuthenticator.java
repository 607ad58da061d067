/*
 * Stand-in for the Flyme account sign-in (not served): answers an auth request with a fresh code
 * for the account signed in on the phone, or an error when there is no activity to sign in on.
 */
package com.meizu.account.oauth;

import android.app.Activity;

import java.util.UUID;

public class MzAuthenticator {
    public interface CodeCallback {
        void onGetCode(String code);

        void onError(String error);
    }

    public MzAuthenticator(String clientId, String redirectUri) {
    }

    public void requestCodeAuth(Activity activity, String scope, CodeCallback callback) {
        if (activity == null || activity.isFinishing()) {
            callback.onError("no activity to sign in on");
            return;
        }
        callback.onGetCode(UUID.randomUUID().toString().replace("-", ""));
    }
}
