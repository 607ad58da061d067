/*
 * Stand-in for Meizu's push service (not served): a push message.
 */
package com.meizu.cloud.pushsdk;

public class MzPushMessage {
    private final String selfDefineContentString;

    MzPushMessage(String selfDefineContentString) {
        this.selfDefineContentString = selfDefineContentString;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }
}
