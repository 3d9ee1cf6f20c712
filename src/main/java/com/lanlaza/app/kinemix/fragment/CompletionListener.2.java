package com.lanlaza.app.kinemix.fragment;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    private PreviewFragment fragment;
    CompletionListener(PreviewFragment owner) {
        this.fragment = owner;
    }

    /**
     * Builds a new soundtrack player from the offset, so the soundtrack loops.
     */
    public final void onCompletion(MediaPlayer mp) {
        fragment.startSoundTrack();
    }
}
