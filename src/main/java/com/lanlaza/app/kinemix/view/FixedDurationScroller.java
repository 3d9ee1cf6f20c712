/*
 * OverScroller whose four-argument startScroll uses a fixed 400 ms duration, not the platform
 * default. The five-argument form passes the caller's duration through unchanged.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

final class FixedDurationScroller extends OverScroller {
    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, 400);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
