/*
 * Removes the group held by a clip view from its NexClipLayer as a deferred task, and does so in a
 * fixed order: remove the group, notify the optional state listener, then re-adjust the clip area.
 */
package com.lanlaza.app.kinemix.view;

final class ClipRemoveRunnable implements Runnable
{
    ClipRemoveRunnable(NexClipLayer layer, NexClipView nexClipview)
    {
        this.layer = layer;
        this.nexClipview = nexClipview;
    }

    /**
     * Posted from the end of a drag so the removal runs after dispatch; the removal is reported
     * and the padding then shrinks back.
     */
    public final void run()
    {
        layer.removeClip(nexClipview.getClip());
        if (layer.stateListener != null)
            layer.stateListener.onItemClick(NexClipLayer.HOVER_STATE_REMOVE);
        layer.adjustClipArea();
    }

    /**
     * The layer whose clips list and listener this task acts on; it is read only when run
     * executes.
     */
    private NexClipLayer layer;
    private final NexClipView nexClipview;
}
