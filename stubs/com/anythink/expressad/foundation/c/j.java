/*
 * Stand-in for the TopOn ad SDK (not served): only the members the app calls; plain solid ads.
 */
package com.anythink.expressad.foundation.c;

/** Clears a placement's kept campaigns before a new load replaces them. */
public class j {
    private final f store;

    private j(f store) {
        this.store = store;
    }

    public static j a(f store) {
        return new j(store);
    }

    public void d() {
        store.campaigns.clear();
    }
}
