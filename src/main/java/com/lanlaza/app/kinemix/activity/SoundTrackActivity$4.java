package com.lanlaza.app.kinemix.activity;

import android.media.MediaPlayer;

/**
 * A start position of 0 or -1, the value from playSoundTrack, leaves playback at the beginning.
 */
final class SoundTrackActivity$4 implements MediaPlayer.OnPreparedListener {
	private final int startPosition;
	private SoundTrackActivity activity;
    
    SoundTrackActivity$4(SoundTrackActivity activity, int startPosition) {
        this.activity = activity;
    	this.startPosition = startPosition;
    }
    
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
		if (startPosition > 0) {
            activity.player.seek(startPosition);
		}
    }
}
