/*
 * Animator listener that completes a clip move when the move animation ends. It puts the ClipGroup
 * back into the layer at targetIndex and removes the floating NexClipView from the window manager.
 * It then restores the width of the view that came next, scrolls to the end if needed, notifies
 * the caller and clears the layer's animator field.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ClipMoveAnimListener extends AnimatorListenerAdapter
{
    ClipMoveAnimListener(NexClipLayer layer, int targetIndex, ClipGroup clip, NexClipView nexClipView, View nextView, boolean lastClip, ActionListener l)
    {
        this.layer = layer;
        this.targetIndex = targetIndex;
        this.clip = clip;
        this.view = nexClipView;
        this.nextView = nextView;
        this.lastClip = lastClip;
        this.l = l;
    }

    /**
     * Also runs on cancel. Inserts the moved group without animation, removes the overlay and
     * closes the gap.
     */
    public final void onAnimationEnd(Animator animation)
    {
        layer.insertClip(targetIndex, clip, false);
        // Removed here, or the floating view would stay over the window after the move.
        layer.windowManager.removeView(view);
        if(nextView instanceof NexClipView)
            ((NexClipView)nextView).resetWidth();
        // Scrolls to the end only when the moved clip was last before the insert.
        if(lastClip)
            layer.scheduleScrollEnd();
        // l may be null when no caller asked to be told that the move finished.
        if(l != null)
            l.onAction();
        // Cleared last, after the caller was told, so the layer sees no running animator only once
        // the move is complete.
        layer.animator = null;
    }

    private NexClipLayer layer;
    private final int targetIndex;
    private final ClipGroup clip;
    private final NexClipView view;
    private final View nextView;
    private final boolean lastClip;
    private final ActionListener l;
}
