/*
 * Finishes the shadow slide animation. It places the shadow window on the slot of
 * layer.expandedClip when the shadow is still shown and a clip is expanded, and then clears
 * layer.animator so another animation may start.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ClipShadowAnimListener extends AnimatorListenerAdapter
{
    ClipShadowAnimListener(NexClipLayer layer)
    {
        this.layer = layer;
    }

    /**
     * Also runs on cancel. Snaps the shadow exactly onto the expanded clip's slot using the
     * current scroll, then frees the animation slot.
     */
    public final void onAnimationEnd(Animator animation)
    {
        if(layer.shadowShown)
        {
            if(layer.expandedClip >= 0)
            {
                // Slot x is its index times clipWidth plus padding, minus scroll; for example
                // clipWidth 112, expandedClip 2, containerPadding 16 and scroll 100 give 224 + 16
                // - 100 = 140.
                layer.shadowParams.x = layer.clipWidth * layer.expandedClip + layer.containerPadding - layer.getScrollX();
                layer.windowManager.updateViewLayout(layer.shadowView, layer.shadowParams);
            }
        }
        layer.animator = null;
    }

    private NexClipLayer layer;
}
