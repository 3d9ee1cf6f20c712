package com.lanlaza.app.kinemix.view;

final class NexClipLayer$NexClipView$7 implements Runnable
{
    NexClipLayer$NexClipView$7(NexClipView nexClipview)
    {
        view = nexClipview;
    }
    /**
     * Runs after a swipe removal. REMOVE and then NONE are reported back to back, then the layer
     * returns to idle and shrinks its padding.
     */
    public final void run()
    {
        view.layer.removeClip(view.clip);
        if(view.layer.hoverState != 2)
        {
            view.layer.hoverState = 2;
            if(view.layer.stateListener != null)
                view.layer.stateListener.onItemClick(view.layer.hoverState);
        }
        if(view.layer.hoverState != 0)
        {
            view.layer.hoverState = 0;
            if(view.layer.stateListener != null)
                view.layer.stateListener.onItemClick(view.layer.hoverState);
        }
        view.layer.dragState = 0;
        view.layer.adjustClipArea();
    }

    private NexClipView view;
}
