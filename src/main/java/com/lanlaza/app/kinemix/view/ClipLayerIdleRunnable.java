/*
 * Runnable bound to one NexClipLayer that moves its scrollState from dragging to idle and logs the
 * change. Any state other than dragging is left as it is, so a state set in the meantime is not
 * overwritten.
 */
package com.lanlaza.app.kinemix.view;

import com.lanlaza.app.common.util.Log;

final class ClipLayerIdleRunnable implements Runnable
{
    ClipLayerIdleRunnable(NexClipLayer layer)
    {
        this.layer = layer;
    }
    /**
     * Runs 100 ms after the last horizontal scroll change and returns the layer to the idle state.
     */
    public final void run()
    {
        if(layer.scrollState == NexClipLayer.SCROLL_STATE_DRAGGING)
        {
            layer.scrollState = NexClipLayer.SCROLL_STATE_IDLE;
            Log.d(NexClipLayer.TAG, "NexClipLayer scrollState=SCROLL_STATE_IDLE");
        }
    }

    /**
     * Set once in the constructor and read on each run.
     */
    private NexClipLayer layer;
}
