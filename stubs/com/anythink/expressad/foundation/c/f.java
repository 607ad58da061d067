/*
 * Stand-in for the TopOn ad SDK (not served): only the members the app calls; plain solid ads.
 */
package com.anythink.expressad.foundation.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The campaigns kept for one placement. */
public class f {
    private static final HashMap<String, f> stores = new HashMap<>();
    public final List<String> campaigns = new ArrayList<>();

    public static synchronized f a(String unitId) {
        if (!stores.containsKey(unitId)) {
            stores.put(unitId, new f());
        }
        return stores.get(unitId);
    }
}
