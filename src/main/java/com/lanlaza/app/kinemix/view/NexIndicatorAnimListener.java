/*
 * Clears the indicator's animator field when an animation ends, so setCurrentItem does not later
 * cancel a finished animator.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class NexIndicatorAnimListener extends AnimatorListenerAdapter {
    private NexIndicator indicator;

    NexIndicatorAnimListener(NexIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.indicator.animator = null;
    }
}
