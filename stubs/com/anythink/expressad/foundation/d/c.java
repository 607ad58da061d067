/*
 * Stand-in for the TopOn ad SDK (not served): only the members the app calls; plain solid ads.
 */
package com.anythink.expressad.foundation.d;

import java.util.List;

/** A loaded ad's info: F holds its campaigns. */
public class c {
    public List<String> F;
}
