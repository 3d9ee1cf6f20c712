package com.lanlaza.app.kinemix.view;

import android.animation.FloatEvaluator;
import android.view.ViewGroup;

final class NexClipLayer$NexClipView$2 extends FloatEvaluator
{
    NexClipLayer$NexClipView$2(NexClipView nexClipview, int width, int delta)
    {
        view = nexClipview;
        startw = width;
        deltaw = delta;
    }

    /**
     * Widening frame. drawOffset follows the raw fraction, so the content slides right by up to
     * one clip width. viewWidth is kept equal to the width that onMeasure reports.
     */
    public final Float evaluate(float fraction, Number start, Number end)
    {
        float value = super.evaluate(fraction, start, end).floatValue();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = startw + (int)(deltaw * value);
        view.setLayoutParams(layoutParams);
        view.drawOffset = (int)(view.layer.clipWidth * fraction);
        view.viewWidth = layoutParams.width;
        return value;
    }

    private NexClipView view;
    private final int startw;
    private final int deltaw;
}
