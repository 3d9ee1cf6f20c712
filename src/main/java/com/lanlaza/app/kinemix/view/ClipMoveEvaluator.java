/*
 * FloatEvaluator that also moves a NexClipView added through the WindowManager. On each frame it
 * sets the view's scale and its window x from the interpolated value, then applies the params with
 * updateViewLayout.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.FloatEvaluator;
import android.view.WindowManager;

final class ClipMoveEvaluator extends FloatEvaluator
{
    ClipMoveEvaluator(NexClipLayer layer, NexClipView view, WindowManager.LayoutParams params, int x)
    {
        this.layer = layer;
        this.view = view;
        this.params = params;
        left = x;
    }

    /**
     * Scales up to 1.1 and back while moving right by exactly one clip width. For example, value
     * 0.5 gives scale 1.1 and x = left + clipWidth / 2.
     */
    public final Float evaluate(float t, Number start, Number end)
    {
        // The value drives both the scale and x; for example, 0.25 gives scale 1.05 and x = left +
        // clipWidth / 4.
        float value = super.evaluate(t, start, end).floatValue();
        // scale 1.0f -> 1.1f -> 1.0f
        if(value <= 0.5F)
        {
            view.setScaleX(1.0F + 0.1F * value * 2.0F);
            view.setScaleY(1.0F + 0.1F * value * 2.0F);
        } else
        {
            // Past the midpoint the scale falls back, reaching 1.0 at value 1.
            view.setScaleX(1.0F + 0.1F - 0.1F * (value - 0.5F) * 2.0F);
            view.setScaleY(1.0F + 0.1F - 0.1F * (value - 0.5F) * 2.0F);
        }
        params.x = left + (int)(layer.clipWidth * value);
        layer.windowManager.updateViewLayout(view, params);
        return value;
    }

    private NexClipLayer layer;
    private final NexClipView view;
    private final WindowManager.LayoutParams params;
    /**
     * Starting x of the window; each frame offsets from it rather than from the current params.x,
     * so no error builds up across frames.
     */
    private final int left;
}
