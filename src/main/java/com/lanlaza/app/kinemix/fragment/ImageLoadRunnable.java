/*
 * Sizes the thumbnail view to a 16:9 box at its current height, then fades it in over 300 ms.
 */
package com.lanlaza.app.kinemix.fragment;

import android.view.ViewGroup;

final class ImageLoadRunnable implements Runnable {
    private ImageLoadCallback callback;

    ImageLoadRunnable(ImageLoadCallback owner) {
        this.callback = owner;
    }

    public final void run() {
        final ViewGroup.LayoutParams params = callback.fragment.thumbView.getLayoutParams();
        // For example, a height of 360 gives a width of 640.
        params.width = (int)(callback.fragment.thumbView.getHeight() * 16f / 9);
        callback.fragment.thumbView.setLayoutParams(params);
        callback.fragment.thumbView.animate().alpha(1).setDuration(300).start();
    }

}
