package com.lanlaza.app.kinemix.fragment;

import android.animation.IntEvaluator;

final class ProgressEvaluator extends IntEvaluator {
    private PreviewFragment fragment;

    ProgressEvaluator(PreviewFragment owner) {
        this.fragment = owner;
    }

    /**
     * Each interpolated value is pushed into the seek bar as the animation runs.
     */
    public final Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        final Integer result = super.evaluate(fraction, startValue, endValue);
        fragment.seekBar.setProgress(result);
        return result;
    }
}
