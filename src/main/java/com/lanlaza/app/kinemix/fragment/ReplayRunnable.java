/*
 * Replays the preview after the end-of-playback animation, but only while the fragment still has a
 * view.
 */
package com.lanlaza.app.kinemix.fragment;

final class ReplayRunnable implements Runnable {
    private FinishAnimationListener listener;

    ReplayRunnable(FinishAnimationListener owner) {
        this.listener = owner;
    }

    public final void run() {
        if (listener.owner.fragment.getView() != null) {
            listener.owner.fragment.startPlayback();
        }
    }
}
