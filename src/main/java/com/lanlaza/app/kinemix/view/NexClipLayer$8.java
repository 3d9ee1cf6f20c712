package com.lanlaza.app.kinemix.view;

import java.util.TimerTask;

final class NexClipLayer$8 extends TimerTask
{
    NexClipLayer$8(NexClipLayer layer, final int direction)
    {
        this.layer = layer;
        this.direction = direction;
    }

    /**
     * Timer tasks run on a background thread, so the scroll step is posted to the UI handler.
     */
    public final void run()
    {
        layer.handler.post(new NexClipLayer$8$1(this, direction));
    }

    NexClipLayer layer;
    private final int direction;
}
