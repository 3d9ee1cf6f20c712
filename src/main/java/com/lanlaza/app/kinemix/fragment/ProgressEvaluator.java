/*
 * Integer evaluators that write each interpolated value into the seek bar, so a ValueAnimator
 * built with one of them moves the bar as it runs. The outer class serves ShareFragment through
 * its CompletionListener, and the nested class serves PreviewFragment directly.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.IntEvaluator;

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

    // PreviewFragment's evaluator of the same name.
    static final class ForPreview extends IntEvaluator {
        private PreviewFragment fragment;

        ForPreview(PreviewFragment owner) {
            this.fragment = owner;
        }

        public final Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            final Integer result = super.evaluate(fraction, startValue, endValue);
            fragment.seekBar.setProgress(result);
            return result;
        }
    }
}
