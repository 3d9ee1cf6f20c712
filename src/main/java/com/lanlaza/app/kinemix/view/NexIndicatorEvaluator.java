/*
 * Interpolates the indicator's offset as IntEvaluator does, and on every frame stores the value in
 * animOffset and requests a redraw, which moves the selected marker.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.IntEvaluator;

final class NexIndicatorEvaluator extends IntEvaluator {
    private NexIndicator indicator;

    NexIndicatorEvaluator(NexIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public final Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int num = super.evaluate(fraction, startValue, endValue);
        this.indicator.animOffset = num;
        this.indicator.postInvalidate();
        return num;
    }
}
