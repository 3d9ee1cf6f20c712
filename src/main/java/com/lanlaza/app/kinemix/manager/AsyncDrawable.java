package com.lanlaza.app.kinemix.manager;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Transparent placeholder set on an ImageView so that a finishing ThumbnailTask can confirm the
 * view is still waiting for it.
 */
public final class AsyncDrawable extends ColorDrawable {

    final ThumbnailTask task;

    AsyncDrawable(ThumbnailTask task) {
        super(Color.TRANSPARENT);
        this.task = task;

    }
}
