package com.lanlaza.app.kinemix.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlaza.app.kinemix.model.Audio;

/**
 * Runs on the UI thread and delivers STOP synchronously, so every receiver has handled it before
 * run returns.
 */
final class SoundTrackActivity$8 implements Runnable {
	private final Audio soundTrack;
	private SoundTrackActivity activity;
    
    SoundTrackActivity$8(SoundTrackActivity activity, Audio soundTrack) {
        this.activity = activity;
    	this.soundTrack = soundTrack;
    }
    
    @Override
	public final void run() {
        Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP");
		intent.putExtra("extra_soundtrack", soundTrack);
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
	}
}
