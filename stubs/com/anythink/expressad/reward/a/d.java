/*
 * Stand-in for the TopOn ad SDK (not served): only the members the app calls; plain solid ads.
 */
package com.anythink.expressad.reward.a;

import android.os.Handler;
import android.os.Looper;

import com.anythink.expressad.foundation.c.f;
import com.anythink.expressad.foundation.d.c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The reward-video loader of one placement. */
public class d {
    private static final long LOAD_MILLIS = 500;
    private static int loads = 0;
    final String s_2;
    private List<String> campaigns = new ArrayList<>();

    public d(String unitId) {
        this.s_2 = unitId;
    }

    /** Loads one campaign after a network's delay, keeps it through a DataRunnable, then runs onLoaded. */
    public void load(Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            c adInfo = new c();
            adInfo.F = Collections.singletonList(s_2 + "-" + (++loads));
            new DataRunnable(this, adInfo).run();
            onLoaded.run();
        }, LOAD_MILLIS);
    }

    public List<String> getCampaigns() {
        return campaigns;
    }

    static void access$5900(d owner, List<String> campaigns) {
        owner.campaigns = campaigns;
        f.a(owner.s_2).campaigns.addAll(campaigns);
    }
}
