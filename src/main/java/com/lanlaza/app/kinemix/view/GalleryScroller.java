/*
 * Animates horizontal scrolling of a NexGallery by posting itself to the gallery once per frame.
 * scrollBy, scrollByDuration and fling start an OverScroller. run then advances the scroller,
 * passes the current x to gallery.offset, notifies stateListener if one is set, and posts itself
 * again. When the animation finishes by itself, run asks the gallery to adjustChildPosition. When
 * it was stopped through cancel, that adjustment is skipped.
 */
package com.lanlaza.app.kinemix.view;

import android.widget.OverScroller;

import com.lanlaza.app.common.util.Log;

final class GalleryScroller implements Runnable {
    private NexGallery gallery;
    private OverScroller scroller;
    private boolean cancelled;

    public GalleryScroller(NexGallery gallery) {
        this.gallery = gallery;
        scroller = new OverScroller(gallery.getContext());
        // Friction sets how fast a fling slows down; a smaller value makes it coast farther.
        scroller.setFriction(0.009f);
    }

    public final void scrollBy(int start, int dx) {
        // A zero duration makes scrollByDuration fall back to the scroller's own default duration.
        scrollByDuration(start, dx, 0);
    }

    public final void scrollByDuration(int start, int dx, int durationMs) {
        Log.d(NexGallery.TAG, "NexGallery:scroll startX=" + start + ", dx=" + dx);
        // Stopping a running animation sets cancelled. The flag is cleared straight after, so that
        // the end of the new animation still triggers adjustChildPosition.
        if (!scroller.isFinished()) {
            cancel();
        }

        cancelled = false;

        if (durationMs > 0) {
            scroller.startScroll(start, 0, dx, 0, durationMs);
        } else {
            scroller.startScroll(start, 0, dx, 0);
        }

        // Removing any pending post first leaves only one frame loop running on the gallery.
        gallery.removeCallbacks(this);
        gallery.post(this);
    }

    public final boolean isFinished() {
        return scroller.isFinished();
    }

    public final void cancel() {
        scroller.forceFinished(true);
        cancelled = true;
    }

    public final void fling(int start, int vx) {
        Log.d(NexGallery.TAG, "NexGallery:fling startX=" + start + ", velocity=" + vx);

        if (!scroller.isFinished()) {
            cancel();
        }

        cancelled = false;

        // The x range is effectively unbounded and the y range is zero, so the fling moves only
        // horizontally and is never clamped.
        scroller.fling(start, 0, vx, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
        gallery.removeCallbacks(this);
        gallery.post(this);
    }

    @Override
    public final void run() {
        if (scroller.computeScrollOffset()) {
            gallery.offset(scroller.getCurrX());

            if (gallery.stateListener != null) {
                gallery.stateListener.onGalleryScrolled(gallery);
            }

            gallery.post(this);
        } else if (!cancelled) {
            gallery.adjustChildPosition();
        }
    }
}
