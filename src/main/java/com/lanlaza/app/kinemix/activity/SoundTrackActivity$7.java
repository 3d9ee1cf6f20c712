package com.lanlaza.app.kinemix.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlaza.app.kinemix.model.Audio;

/**
 * Runs on the UI thread. sendBroadcastSync has every PROGRESS receiver run before it returns.
 * Progress is per-mille, at most 1000.
 */
final class SoundTrackActivity$7 implements Runnable {
	private final int progress;
	private final Audio soundTrack;
	private SoundTrackActivity activity;
    
    SoundTrackActivity$7(SoundTrackActivity activity, Audio soundTrack, int progress) {
        this.activity = activity;
        this.soundTrack = soundTrack;
        this.progress = progress;
    }
    
    @Override
	public final void run() {
        Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PROGRESS");
		intent.putExtra("extra_soundtrack", soundTrack);
		intent.putExtra("extra_progress", progress);
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
	}
}
