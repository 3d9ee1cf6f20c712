package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ClipMoveAnimListener extends AnimatorListenerAdapter
{
    ClipMoveAnimListener(NexClipLayer layer, int i, ClipGroup clip, NexClipView nexClipView, View view, boolean flag, ActionListener l)
    {
        this.layer = layer;
        this.i = i;
        this.clip = clip;
        this.view = nexClipView;
        this.c_view = view;
        lastClip = flag;
        this.l = l;
    }

    /**
     * Also runs on cancel. Inserts the moved group without animation, removes the overlay and
     * closes the gap.
     */
    public final void onAnimationEnd(Animator animation)
    {
        layer.insertClip(i, clip, false);
        layer.windowManager.removeView(view);
        if(c_view instanceof NexClipView)
            ((NexClipView)c_view).resetWidth();
        // Scrolls to the end only when the moved clip was last before the insert.
        if(lastClip)
            layer.scheduleScrollEnd();
        if(l != null)
            l.onAction();
        layer.animator = null;
    }

    private NexClipLayer layer;
    private final int i;
    private final ClipGroup clip;
    private final NexClipView view;
    private final View c_view;
    private final boolean lastClip;
    private final ActionListener l;
}
