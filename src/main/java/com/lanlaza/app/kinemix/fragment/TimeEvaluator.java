/*
 * Integer evaluator for handleMessage's seek-bar animation: each interpolated progress value (0 to
 * 1000) is set on the bar and converted back to milliseconds for the time labels, so 250 of a
 * 120000 ms clip shows 0:00:30.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.IntEvaluator;

final class TimeEvaluator extends IntEvaluator {
    private ShareFragment owner;
    private final long durationMs;

    TimeEvaluator(ShareFragment shareFragment, long duration) {
        owner = shareFragment;
        durationMs = duration;
    }

    @Override
    public final Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        final int value = super.evaluate(fraction, startValue, endValue);
        owner.seekBar.setProgress(value);
        final int time = (int) (value / 1000f * durationMs);
        owner.updateTimeLabels(time, durationMs);
        return value;
    }
}
