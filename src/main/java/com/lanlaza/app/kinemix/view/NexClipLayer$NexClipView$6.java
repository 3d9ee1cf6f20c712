package com.lanlaza.app.kinemix.view;

import android.graphics.Bitmap;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.manager.ThumbnailCallback;

final class NexClipLayer$NexClipView$6 extends ThumbnailCallback
{
    NexClipLayer$NexClipView$6(NexClipView nexClipview)
    {
        view = nexClipview;
    }

    /**
     * postInvalidate may be called from any thread, so the redraw is requested that way.
     */
    public final void onLoaded(String fileName, Bitmap bitmap)
    {
        Log.d(NexClipLayer.TAG, "NexClipLayer:loadThumbnail result [ " + fileName + ", " + bitmap + " ]");
        view.thumbnail = bitmap;
        view.postInvalidate();
    }

    private NexClipView view;
}
