/*
 * TimerTask that, on every tick, posts one ScrollStep to the NexClipLayer's handler, so the layer
 * scrolls on the UI thread about one clip width at a time. Direction 0 scrolls toward the start
 * and any other value toward the end. The step cancels the task once the edge is reached, and
 * after each step the expanded clip's shadow is refreshed if it is shown.
 */
package com.lanlaza.app.kinemix.view;

import com.lanlaza.app.common.util.Log;

import java.util.TimerTask;

final class ClipLayerScrollTask extends TimerTask
{
    ClipLayerScrollTask(NexClipLayer layer, final int direction)
    {
        this.layer = layer;
        this.direction = direction;
    }

    /**
     * Timer tasks run on a background thread, so the scroll step is posted to the UI handler.
     */
    public final void run()
    {
        // A new ScrollStep is made per tick and carries the direction, so the UI-thread code needs
        // nothing else from this task except the layer.
        layer.handler.post(new ScrollStep(this, direction));
    }

    /**
     * Package-visible so ScrollStep reaches the layer through its task.
     */
    NexClipLayer layer;
    private final int direction;

    private static final class ScrollStep implements Runnable
    {

        /**
         * Runs on the UI thread, one step per timer tick.
         */
        public final void run()
        {
            Log.d(NexClipLayer.TAG, "NexClipLayer:startScroll+ mExpandedClip=" + task.layer.expandedClip);
            int scrollX = task.layer.getScrollX();
            // Any value other than 0 means toward the end.
            if(direction == 0)
            {
                // Toward the start it scrolls one clip width while more than two remain, then the
                // exact remainder, and cancels at 0.
                if(scrollX > task.layer.clipWidth << 1)
                {
                    task.layer.smoothScrollBy(-task.layer.clipWidth, 0);
                } else
                if(scrollX > 0)
                {
                    // For example, with clipWidth 200 and scrollX 350: 350 is not above 400, so
                    // the step is -350, the strip lands at 0 and the next tick cancels.
                    task.layer.smoothScrollBy(-task.layer.getScrollX(), 0);
                } else
                {
                    // Cancels only this task; scrollTimer stays set, so startScrollTimer starts
                    // nothing new until stopScrollTimer.
                    task.cancel();
                }
            } else
            {
                // The x of the viewport's right edge inside the clip container.
                int maxscroll = scrollX + task.layer.getWidth();
                // The furthest the viewport's right edge may go: container width minus half the view
                // width. For example, 2000 and 1080 give 1460; at scrollX 300 the step is 1460 - 1380
                // = 80.
                int bordercenter = task.layer.clipContainer.getWidth() - task.layer.getWidth() / 2;
                if(maxscroll + task.layer.clipWidth < bordercenter)
                {
                    // With the right edge at 1000, clipWidth 200 and bordercenter 1460, 1200 is
                    // below 1460, so a full 200 step is taken.
                    task.layer.smoothScrollBy(task.layer.clipWidth, 0);
                } else
                if(maxscroll < bordercenter)
                {
                    task.layer.smoothScrollBy(bordercenter - maxscroll, 0);
                } else
                {
                    // The right edge is already at or past bordercenter, so only this task stops,
                    // as at the start edge.
                    task.cancel();
                }
            }
            // Keeps the shadow over the expanded slot after the scroll.
            if(task.layer.shadowShown)
                task.layer.updateClipShadow(task.layer.expandedClip);
        }

        private final ClipLayerScrollTask task;
        private final int direction;

        ScrollStep(ClipLayerScrollTask scrollTask, int direction)
        {
            task = scrollTask;
            this.direction = direction;
        }
    }
}
