package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class NexClipLayer$NexClipView$3 extends AnimatorListenerAdapter
{
    NexClipLayer$NexClipView$3(NexClipView nexClipview)
    {
        view = nexClipview;
    }

    /**
     * Also runs on cancel, so an interrupted widening still marks the clip as expanded.
     */
    public final void onAnimationEnd(Animator animation)
    {
        view.expanded = true;
    }

    private NexClipView view;
}
