/*
 * Restarts preview playback on the fragment when it is posted to the fragment's handler after an
 * activity result arrives.
 */
package com.lanlaza.app.kinemix.fragment;

final class ActivityResultRunnable implements Runnable {
    private PreviewFragment fragment;

    ActivityResultRunnable(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        fragment.startPlayback();
    }
}
