/*
 * Restarts share playback when the end-of-clip seek-bar animation finishes, but skips it once the
 * fragment no longer has a view.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ResumeListener extends AnimatorListenerAdapter {
    private CompletionListener owner;

    ResumeListener(CompletionListener completionListener) {
        owner = completionListener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (owner.fragment.getView() != null) {
            owner.fragment.startPlayback();
        }
    }
}
