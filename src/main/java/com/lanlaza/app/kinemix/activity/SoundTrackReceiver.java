/*
 * Turns soundtrack broadcasts into changes on the owning SoundTrackActivity: selecting or clearing
 * a track, starting, stopping and seeking playback, and setting the video and soundtrack volumes.
 * Each action string is matched in turn, and each branch works on the activity's shared session,
 * player, soundTrack and detailShown fields or calls its static helpers with the activity passed
 * in. Selecting or clearing a track resets the mix to video 30 and soundtrack 70. The select,
 * unselect and seek branches clear the activity's soundTrack, while play sets it to the track just
 * started.
 */
package com.lanlaza.app.kinemix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.manager.ThumbnailCallback;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Audio;

final class SoundTrackReceiver extends BroadcastReceiver {
    SoundTrackActivity activity;

    SoundTrackReceiver(SoundTrackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_SELECT")) {
            // The stop notice reads session.getAudio(), so it has to be sent before setAudio below
            // replaces the old track with the new one.
            if (this.activity.player != null && this.activity.player.isPlaying()) {
                SoundTrackActivity.notifyPlaybackStop(this.activity, this.activity.session.getAudio());
            }
            Audio audio = intent.getParcelableExtra("extra_soundtrack");
            if (audio != null) {
                // A track without a thumbnail gets the default cover at once; otherwise the button
                // changes only when the loader's callback delivers the bitmap, which can be after
                // the session already holds the new track.
                if (audio.getThumb() == null) {
                    SoundTrackActivity.flipSetupButton(this.activity, false, this.activity.defaultCover);
                } else {
                    ThumbnailLoader.getInstance(this.activity).loadBitmapWithCallback(audio.getThumb(), new ThumbnailCallback() {
                        @Override
                        public final void onLoaded(String str, Bitmap bitmap) {
                            SoundTrackActivity.flipSetupButton(SoundTrackReceiver.this.activity, false, bitmap);
                        }
                    });
                }
                // A newly chosen track always starts from offset 0, whatever offset the incoming
                // Audio carried.
                audio.setOffset(0);
                this.activity.session.setAudio(audio);
                // Selecting a track overrides volumes set by earlier volume broadcasts, e.g. a
                // video volume of 80 becomes 30 again.
                this.activity.session.setVideoVolume(30);
                this.activity.session.setAudioVolume(70);
            }
            this.activity.soundTrack = null;
        } else if (action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_UNSELECT")) {
            // With no audio in the session, the player, button and detail view are left alone and
            // only soundTrack is cleared.
            if (this.activity.session.hasAudio()) {
                if (this.activity.player != null && this.activity.player.isPlaying()) {
                    SoundTrackActivity.notifyPlaybackStop(this.activity, this.activity.session.getAudio());
                }
                SoundTrackActivity.flipSetupButton(this.activity, true, null);
                // toggleDetail is only called while the detail view is shown, so clearing a track
                // can only close it, never open it.
                if (this.activity.detailShown) {
                    this.activity.toggleDetail();
                }
                this.activity.session.setAudio(null);
                this.activity.session.setVideoVolume(30);
                this.activity.session.setAudioVolume(70);
            }
            this.activity.soundTrack = null;
        } else if (action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PLAY")) {
            Audio audio = intent.getParcelableExtra("extra_soundtrack");
            if (audio != null) {
                // hasExtra is checked because getIntExtra's default of 0 can't be told apart from
                // a real start position of 0.
                if (intent.hasExtra("extra_position")) {
                    this.activity.startPlayback(audio, intent.getIntExtra("extra_position", 0));
                } else {
                    SoundTrackActivity.playSoundTrack(this.activity, audio);
                }
                this.activity.soundTrack = audio;
            }
        } else if (action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP")) {
            Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:onReceive ACTION_SOUNDTRACK_STOP");
            this.activity.stopPlayback();
        } else if (action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_SEEK")) {
            Audio audio = intent.getParcelableExtra("extra_soundtrack");
            // A seek counts only for the track now in the session, as judged by Audio.equals;
            // seeks for any other track are ignored.
            if (audio != null && audio.equals(this.activity.session.getAudio())) {
                // If the extra is missing, -1 is passed on to seekPlayback and stored as the
                // offset.
                int position = intent.getIntExtra("extra_position", -1);
                SoundTrackActivity.seekPlayback(this.activity, position);
                this.activity.session.getAudio().setOffset(position);
            }
            this.activity.soundTrack = null;
        } else if (action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_VIDEO_VOLUME")) {
            int volume = intent.getIntExtra("extra_volume", -1);
            Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:onReceive videoVolume=" + volume + ", " + this.activity.session.getVideoVolume());
            // A missing extra gives -1 and leaves the volume unchanged; 0 and higher are stored as
            // given.
            if (volume >= 0) {
                this.activity.session.setVideoVolume(volume);
            }
        } else if (action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_AUDIO_VOLUME")) {
            int volume = intent.getIntExtra("extra_volume", -1);
            Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:onReceive audioVolume=" + volume + ", " + this.activity.session.getAudioVolume());
            if (volume >= 0) {
                this.activity.session.setAudioVolume(volume);
            }
        }
    }
}
