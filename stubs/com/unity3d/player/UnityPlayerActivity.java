/*
 * Stand-in for the activity that a Unity launcher extends (not served): a plain Activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
