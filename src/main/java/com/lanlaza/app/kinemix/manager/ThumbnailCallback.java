package com.lanlaza.app.kinemix.manager;

import android.graphics.Bitmap;

/**
 * Reports thumbnail loading: onStart may fire before decoding, and onLoaded gets the URI path and
 * a bitmap that can be null.
 */
public abstract class ThumbnailCallback {

    public void onStart() {

    }

    public abstract void onLoaded(String path, Bitmap result);
}
