package com.lanlaza.app.kinemix.activity;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.model.Audio;

/**
 * Progress ticker. Every 200 ms it posts wall-clock elapsed time as per-mille of the project's
 * total duration, capped at 1000. It ends on interrupt, or once elapsed time reaches the duration
 * and the player is past start plus duration. Example: start 5000, duration 20000 gives 250 after
 * 5 s, and a stop after 20 s with the player beyond 25000.
 */
final class SoundTrackActivity$6 extends Thread {
	private final int startPosition;
	private final Audio soundTrack;
	private SoundTrackActivity activity;
    
    SoundTrackActivity$6(SoundTrackActivity activity, int startPosition, Audio soundTrack) {
        this.activity = activity;
    	this.startPosition = startPosition;
    	this.soundTrack = soundTrack;
    }
    	
    @Override
    public final void run() {
        activity.playbackStartTime = System.currentTimeMillis();
        int duration = activity.session.getTotalDuration();
        int durationPos = startPosition + duration;
        while (!isInterrupted()) {
            try {
				int curPos = (int) (System.currentTimeMillis() - activity.playbackStartTime);
                Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:startPlaybackThread curPos=" + curPos + ", pos=" + (startPosition + curPos) + ", duration=" + durationPos);
				if (duration <= curPos && durationPos < activity.player.getCurrentPosition()) {
                    Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:startPlaybackThread finish");
                    SoundTrackActivity.notifyPlaybackStop(activity, soundTrack);
					break;
				}
                final int progress = (int) (1000f * curPos / activity.session.getTotalDuration());
                Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:startPlaybackThread progress=" + progress);
                SoundTrackActivity.postPlaybackProgress(activity, soundTrack, Math.min(progress, 1000));
				// An interrupt during sleep lands in the catch; one between ticks is seen by the
				// loop condition.
				sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
                Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:startPlaybackThread exception=" + e);
				break;
			}
		}
	}
}
