/*
 * Interpolates integer progress exactly as IntEvaluator does. It also writes each computed value
 * into the fragment's seek bar, so running the animator moves the bar.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.IntEvaluator;

final class FinishProgressEvaluator extends IntEvaluator {
    private PreviewClipListener owner;

    FinishProgressEvaluator(PreviewClipListener owner) {
        this.owner = owner;
    }

    public final Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        final Integer result = super.evaluate(fraction, startValue, endValue);
        owner.fragment.seekBar.setProgress(result);
        return result;
    }
}
