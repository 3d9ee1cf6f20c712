/*
 * When the end-of-playback progress animation finishes, schedules a replay of the preview on the
 * fragment's main-looper handler after 500 ms.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FinishAnimationListener extends AnimatorListenerAdapter {
    PreviewClipListener owner;

    FinishAnimationListener(PreviewClipListener owner) {
        this.owner = owner;
    }

    public final void onAnimationEnd(Animator animation) {
        owner.fragment.handler.postDelayed(new ReplayRunnable(this), 500);
    }
}
