/*
 * Ends the snapshot flight of a clip. When its animator ends it commits the group to the layer,
 * removes the overlay window, restores lastView's width, scrolls to the end and calls the optional
 * ActionListener. The layer's animator slot stays taken until all of these steps are done.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ClipSnapshotAnimListener extends AnimatorListenerAdapter
{
    ClipSnapshotAnimListener(NexClipLayer layer, int position, ClipGroup clip, NexClipView nexClipView, View lastView, ActionListener l)
    {
        this.layer = layer;
        this.position = position;
        this.clip = clip;
        this.view = nexClipView;
        this.lastView = lastView;
        this.l = l;
    }

    /**
     * Also runs on cancel. Inserts with animation off so no incomplete clip is created, removes
     * the overlay, and undoes the gap on lastView. It always scrolls to the end.
     */
    public final void onAnimationEnd(Animator animation)
    {
        layer.insertClip(position, clip, false);
        // The overlay must have been added through the same WindowManager, or removeView fails.
        layer.windowManager.removeView(view);
        if(lastView instanceof NexClipView)
            ((NexClipView)lastView).resetWidth();
        layer.scheduleScrollEnd();
        if(l != null)
            l.onAction();
        // Cleared last so a new animation can start only after the insert is done.
        layer.animator = null;
    }

    private NexClipLayer layer;
    /**
     * Index in the layer at which the group is inserted.
     */
    private final int position;
    private final ClipGroup clip;
    private final NexClipView view;
    /**
     * The view that was widened to open a gap; only a NexClipView is reset, and any other type is
     * left as is.
     */
    private final View lastView;
    /**
     * Optional callback, which may be null, run after the insert and the scroll request.
     */
    private final ActionListener l;
}
