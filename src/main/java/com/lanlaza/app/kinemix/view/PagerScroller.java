/*
 * Scroller whose durations are scaled by the owning NexViewPager's scrollFactor. The factor is
 * read at each startScroll call, so a change affects only later scrolls.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

final class PagerScroller extends Scroller {
    private NexViewPager owner;

    public PagerScroller(NexViewPager owner, Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.owner = owner;
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy) {
        // Uses Scroller's default of 250 ms as the unscaled base before the scaling below.
        startScroll(startX, startY, dx, dy, 250);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // For example, 600 ms with scrollFactor 0.5 becomes 300 ms; the cast drops any fraction.
        super.startScroll(startX, startY, dx, dy, (int)(duration * owner.scrollFactor));
    }
}
