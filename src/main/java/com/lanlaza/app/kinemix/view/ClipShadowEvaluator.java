/*
 * Drives the shadow window during a horizontal slide. Each frame moves it from a fixed start x by
 * a fraction of a fixed offset, and writes the result into the layer's shared shadowParams.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.FloatEvaluator;

final class ClipShadowEvaluator extends FloatEvaluator
{

    ClipShadowEvaluator(NexClipLayer layer, int x, int destx)
    {
        this.layer = layer;
        this.x = x;
        this.destx = destx;
    }

    /**
     * Slides the shadow from x by destx and does nothing once the shadow is hidden.
     */
    public final Float evaluate(float t, Number start, Number end)
    {
        float value = super.evaluate(t, start, end).floatValue();
        if(layer.shadowShown)
        {
            // The cast truncates toward zero; for example x 100, destx 112 and value 0.5 give 156,
            // and with destx -112 they give 44.
            layer.shadowParams.x = x + (int)(destx * value);
            layer.windowManager.updateViewLayout(layer.shadowView, layer.shadowParams);
        }
        return value;

    }

    private NexClipLayer layer;
    /**
     * Screen x of the shadow when the slide began.
     */
    private final int x;
    /**
     * Total horizontal offset, which may be negative, reached at value 1.
     */
    private final int destx;
}
