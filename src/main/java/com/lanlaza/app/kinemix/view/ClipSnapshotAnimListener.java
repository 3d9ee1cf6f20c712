package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ClipSnapshotAnimListener extends AnimatorListenerAdapter
{
    ClipSnapshotAnimListener(NexClipLayer layer, int i, ClipGroup clip, NexClipView nexClipView, View view, ActionListener l)
    {
        this.layer = layer;
        this.i = i;
        this.clip = clip;
        this.view = nexClipView;
        this.c_view = view;
        this.l = l;
    }

    /**
     * Also runs on cancel. Inserts with animation off so no incomplete clip is created, removes
     * the overlay, and undoes the gap on lastView. It always scrolls to the end.
     */
    public final void onAnimationEnd(Animator animation)
    {
        layer.insertClip(i, clip, false);
        layer.windowManager.removeView(view);
        if(c_view instanceof NexClipView)
            ((NexClipView)c_view).resetWidth();
        layer.scheduleScrollEnd();
        if(l != null)
            l.onAction();
        // Cleared last so a new animation can start only after the insert is done.
        layer.animator = null;
    }

    private NexClipLayer layer;
    private final int i;
    private final ClipGroup clip;
    private final NexClipView view;
    private final View c_view;
    private final ActionListener l;
}
