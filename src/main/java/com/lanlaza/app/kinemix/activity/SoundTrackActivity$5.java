package com.lanlaza.app.kinemix.activity;

import android.media.MediaPlayer;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.model.Audio;

/**
 * Reports the stop for the track captured when playback started, not the session's current audio.
 */
final class SoundTrackActivity$5 implements MediaPlayer.OnCompletionListener {
	private final Audio soundTrack;
	private SoundTrackActivity activity;
    
    SoundTrackActivity$5(SoundTrackActivity activity, Audio soundTrack) {
        this.activity = activity;
    	this.soundTrack = soundTrack;
    }
    
    @Override
    public final void onCompletion(MediaPlayer mp) {
        Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:onComplete");
        SoundTrackActivity.notifyPlaybackStop(activity, soundTrack);
	}
}
