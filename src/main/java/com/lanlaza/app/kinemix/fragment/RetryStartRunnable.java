/*
 * Restarts preview playback for a clip listener when run, and skips it once the fragment's view is
 * gone.
 */
package com.lanlaza.app.kinemix.fragment;

final class RetryStartRunnable implements Runnable {
    private PreviewClipListener owner;
    RetryStartRunnable(PreviewClipListener owner) {
        this.owner = owner;
    }
    public final void run() {
        if (owner.fragment.getView() != null) {
            owner.fragment.startPlayback();
        }
    }
}
