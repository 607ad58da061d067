/*
 * Stand-in for the TopOn ad SDK (not served): only the members the app calls; plain solid ads.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final String showId;

    public ATAdInfo(String showId) {
        this.showId = showId;
    }

    public String getShowId() {
        return showId;
    }
}
