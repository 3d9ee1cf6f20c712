/*
 * Thumbnail callback passed by ProjectFragment.refresh. Its onLoaded takes no action with the uri
 * or bitmap it receives.
 */
package com.lanlaza.app.kinemix.fragment;

import android.graphics.Bitmap;

import com.lanlaza.app.kinemix.manager.ThumbnailCallback;

final class ProjectThumbnailCallback extends ThumbnailCallback {
    @Override
    public final void onLoaded(final String uri, final Bitmap bitmap) {
    }
}
