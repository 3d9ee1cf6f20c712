package com.lanlaza.app.kinemix.view;

final class ClipLayerScrollEndRunnable implements Runnable
{
    ClipLayerScrollEndRunnable(NexClipLayer layer)
    {
        this.layer = layer;
    }

    public final void run()
    {
        // 66 is View.FOCUS_RIGHT: scrolls to the end of the strip.
        layer.fullScroll(66);
    }

    private NexClipLayer layer;
}
