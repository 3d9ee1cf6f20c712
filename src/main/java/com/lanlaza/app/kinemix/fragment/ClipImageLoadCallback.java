/*
 * Receives the bitmap loaded for an image clip and sets it as the still frame of the fragment's
 * video view. It reaches the view through the clip-change runnable that created it.
 */
package com.lanlaza.app.kinemix.fragment;

import android.graphics.Bitmap;

import com.lanlaza.app.kinemix.manager.ThumbnailCallback;

final class ClipImageLoadCallback extends ThumbnailCallback {
    private ClipChangedRunnable runnable;

    ClipImageLoadCallback(ClipChangedRunnable owner) {
        super();
        this.runnable = owner;
    }

    public final void onLoaded(String path, Bitmap bitmap) {
        runnable.owner.fragment.videoView.setFrame(bitmap);
    }

}
