/*
 * Runnable that, each time it runs, scrolls its NexClipLayer fully to the right end of the clip
 * strip.
 */
package com.lanlaza.app.kinemix.view;

import android.view.View;

final class ClipLayerScrollEndRunnable implements Runnable
{
    ClipLayerScrollEndRunnable(NexClipLayer layer)
    {
        this.layer = layer;
    }

    public final void run()
    {
        // Scrolls to the end of the strip.
        layer.fullScroll(View.FOCUS_RIGHT);
    }

    private NexClipLayer layer;
}
