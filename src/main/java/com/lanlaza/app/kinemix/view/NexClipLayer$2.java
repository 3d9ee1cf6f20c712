package com.lanlaza.app.kinemix.view;

final class NexClipLayer$2 implements Runnable
{
    NexClipLayer$2(NexClipLayer layer, NexClipLayer$NexClipView nexClipview)
    {
        this.layer = layer;
        this.nexClipview = nexClipview;
    }

    /**
     * Posted from the end of a drag so the removal runs after dispatch; the padding then shrinks
     * back.
     */
    public final void run()
    {
        layer.removeClip(nexClipview.getClip());
        layer.adjustClipArea();
    }

    private NexClipLayer layer;
    private final NexClipLayer$NexClipView nexClipview;
}
