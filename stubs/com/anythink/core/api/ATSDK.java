/*
 * Stand-in for the TopOn ad SDK (not served): only the members the app calls; plain solid ads.
 */
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    /** Nothing to set up: the stand-in's ads need no account. */
    public static void init(Context context, String appId, String appKey) {
    }
}
