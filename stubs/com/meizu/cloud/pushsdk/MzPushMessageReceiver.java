/*
 * Stand-in for Meizu's push service (not served): the receiver the app declares for its push events.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_REGISTER.equals(intent.getAction())) {
            onRegister(context, intent.getStringExtra("pushId"));
        } else if (PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
            onNotificationClicked(context, new MzPushMessage(intent.getStringExtra("content")));
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onNotificationClicked(Context context, MzPushMessage message);
}
