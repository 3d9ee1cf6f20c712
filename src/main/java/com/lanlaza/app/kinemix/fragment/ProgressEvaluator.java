package com.lanlaza.app.kinemix.fragment;

import android.animation.IntEvaluator;

/**
 * Moves the seek bar with the animated value and returns that value unchanged. This setProgress is
 * not a user change, so it does not seek.
 */
final class ProgressEvaluator extends IntEvaluator {
    private CompletionListener owner;

    ProgressEvaluator(CompletionListener completionListener) {
        owner = completionListener;
    }

    @Override
    public final Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        final int value = super.evaluate(fraction, startValue, endValue);
        owner.fragment.seekBar.setProgress(value);
        return value;
    }
}
