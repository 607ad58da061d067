/*
 * On run, calls d() on the helper that j.a builds from f.a(owner.s_2), then hands adInfo's F list
 * to the owner through d.access$5900 when that list is non-empty.
 */
package com.anythink.expressad.reward.a;

import com.anythink.expressad.foundation.c.f;
import com.anythink.expressad.foundation.c.j;
import com.anythink.expressad.foundation.d.c;

final class DataRunnable implements Runnable {
    private final c adInfo;
    final d owner;

    DataRunnable(d owner, c adInfo) {
        this.owner = owner;
        this.adInfo = adInfo;
    }

    @Override
    public final void run() {
        j helper = j.a(f.a(this.owner.s_2));
        helper.d();
        // The helper call above still runs when adInfo is null; only the hand-off is skipped.
        if (this.adInfo == null) {
            return;
        }
        if (this.adInfo.F != null && this.adInfo.F.size() > 0) {
            d.access$5900(this.owner, this.adInfo.F);
        }
    }
}
