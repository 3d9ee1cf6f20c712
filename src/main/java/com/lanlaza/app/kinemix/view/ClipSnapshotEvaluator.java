/*
 * Per-frame driver for a clip overlay that flies to a new spot. From the same value it computes a
 * scale that rises and falls, and a position that moves linearly. It writes the position into the
 * params it was given and pushes them to the layer's WindowManager every frame, so params must
 * belong to the window that holds view.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.FloatEvaluator;
import android.view.WindowManager;

final class ClipSnapshotEvaluator extends FloatEvaluator
{
    ClipSnapshotEvaluator(NexClipLayer layer, NexClipView view, WindowManager.LayoutParams params, int startx, int destx, int starty, int desty)
    {
        this.layer = layer;
        this.view = view;
        this.params = params;
        this.startx = startx;
        this.destx = destx;
        this.starty = starty;
        this.desty = desty;
    }

    /**
     * value runs from 0 to 1 and the scale peaks at 1.25 halfway; for example, 0.25 gives 1.125.
     * The position moves linearly by the destx and desty offsets.
     */
    public final Float evaluate(float t, Number start, Number end)
    {
        float value = super.evaluate(t, start, end).floatValue();
        // scale 1.0f -> 1.25f -> 1.0f
        if(value <= 0.5F)
        {
            // The first half grows linearly from 1.0 at 0 to 1.25 at 0.5.
            view.setScaleX(1.0F + 0.25F * value * 2.0F);
            view.setScaleY(1.0F + 0.25F * value * 2.0F);
        } else
        {
            // The second half shrinks back; for example 0.75 gives 1.25 - 0.125 = 1.125, and 1
            // gives 1.0.
            view.setScaleX(1.0F + 0.25F - 0.25F * (value - 0.5F) * 2.0F);
            view.setScaleY(1.0F + 0.25F - 0.25F * (value - 0.5F) * 2.0F);
        }
        // For example startx 100, destx -50 and value 0.5 give 75; the casts truncate toward zero.
        params.x = startx + (int)(destx * value);
        params.y = starty + (int)(desty * value);
        // Every frame pushes the new position to the overlay window.
        layer.windowManager.updateViewLayout(view, params);
        return value;
    }

    private NexClipLayer layer;
    private final NexClipView view;
    /**
     * These params are changed in place each frame and are not copied.
     */
    private final WindowManager.LayoutParams params;
    private final int startx;
    /**
     * Horizontal and vertical offsets reached at value 1; the start fields hold the window's
     * position at 0.
     */
    private final int destx;
    private final int starty;
    private final int desty;
}
