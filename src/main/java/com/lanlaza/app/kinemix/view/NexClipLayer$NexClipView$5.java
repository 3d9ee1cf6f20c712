package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class NexClipLayer$NexClipView$5 extends AnimatorListenerAdapter
{
    NexClipLayer$NexClipView$5(NexClipView nexClipview)
    {
        view = nexClipview;
    }

    /**
     * Also runs on cancel, so an interrupted narrowing still clears expanded.
     */
    public final void onAnimationEnd(Animator animation)
    {
        view.expanded = false;
    }

    private NexClipView view;
}
