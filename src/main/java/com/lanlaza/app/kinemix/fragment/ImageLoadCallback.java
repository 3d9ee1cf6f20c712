/*
 * When a thumbnail finishes loading, posts the resize-and-fade-in step to the thumbnail view's
 * message queue so it runs on the UI thread.
 */
package com.lanlaza.app.kinemix.fragment;

import android.graphics.Bitmap;

import com.lanlaza.app.kinemix.manager.ThumbnailCallback;

final class ImageLoadCallback extends ThumbnailCallback {
    final PreviewFragment fragment;

    ImageLoadCallback(PreviewFragment owner) {
        this.fragment = owner;
    }

    public final void onLoaded(String path, Bitmap bitmap) {
        fragment.thumbView.post(new ImageLoadRunnable(this));
    }
}
