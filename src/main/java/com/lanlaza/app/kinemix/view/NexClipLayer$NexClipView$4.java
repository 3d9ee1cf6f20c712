package com.lanlaza.app.kinemix.view;

import android.animation.FloatEvaluator;
import android.view.ViewGroup;

final class NexClipLayer$NexClipView$4 extends FloatEvaluator
{
    NexClipLayer$NexClipView$4(NexClipView nexClipview, int width, int delta)
    {
        view = nexClipview;
        startw = width;
        deltaw = delta;
    }

    /**
     * Narrowing frame: drawOffset runs from one clip width down to 0 as the width shrinks.
     */
    public final Float evaluate(float fraction, Number start, Number end)
    {
        float value = super.evaluate(fraction, start, end).floatValue();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = startw + (int)(deltaw * value);
        view.setLayoutParams(layoutParams);
        view.drawOffset = (int)(view.layer.clipWidth * (1.0F - value));
        view.viewWidth = layoutParams.width;
        return value;
    }

    private NexClipView view;
    private final int startw;
    private final int deltaw;
}
