/*
 * Broadcast receiver that maps five soundtrack actions onto a SoundTrackDetailFragment. SELECT and
 * UNSELECT set or clear the track the pane shows. PLAY, STOP and PROGRESS change the play button
 * image, the mixer highlight and the playing flag. It reads and writes the fragment's
 * projectManager, playButton, mixerSeekBar and playing fields directly rather than through
 * methods.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.model.Audio;

/**
 * Routes soundtrack broadcasts into the fragment's views. It holds a strong reference to the
 * fragment until onDestroy unregisters this receiver.
 */
final class SoundTrackDetailReceiver extends BroadcastReceiver {
    /**
     * Set only in the constructor; every branch uses it without a null check.
     */
    private SoundTrackDetailFragment fragment;
    SoundTrackDetailReceiver(SoundTrackDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent != null) {
            // Actions are compared one at a time; an action not in the list matches no branch and
            // changes nothing.
            String action = intent.getAction();
            if(action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_SELECT")) {
                Audio audio = intent.getParcelableExtra("extra_soundtrack");
                // A SELECT without a track extra is ignored, leaving the pane as it was.
                if(audio != null) {
                    fragment.setSoundTrackInfo(audio);
                }
            } else if(action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_UNSELECT")) {
                // UNSELECT reads no extra and always clears the pane by passing null.
                fragment.setSoundTrackInfo(null);
            } else if(action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PLAY")) {
                Audio audio = intent.getParcelableExtra("extra_soundtrack");
                // PLAY, STOP and PROGRESS apply only when the intent's track equals the one in
                // ProjectManager. Events for any other track leave the pane untouched.
                if(audio != null && audio.equals(fragment.projectManager.getAudio())) {
                    // While playing, the button shows the stop image, so the same button now
                    // offers to stop.
                    fragment.playButton.setImageResource(R.drawable.selector_soundtrack_mixer_stop_button);
                    // The highlight restarts at 0 on both play and stop.
                    fragment.mixerSeekBar.setHighlightPosition(0);
                    // Set here and cleared only by STOP; PROGRESS leaves it unchanged.
                    fragment.playing = true;
                }
            } else if(action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP")) {
                Audio audio = intent.getParcelableExtra("extra_soundtrack");
                if(audio != null && audio.equals(fragment.projectManager.getAudio())) {
                    fragment.playButton.setImageResource(R.drawable.selector_soundtrack_mixer_play_button);
                    fragment.mixerSeekBar.setHighlightPosition(0);
                    fragment.playing = false;
                }
            } else if(action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PROGRESS")) {
                Audio audio = intent.getParcelableExtra("extra_soundtrack");
                if(audio != null && audio.equals(fragment.projectManager.getAudio())) {
                    // A missing progress extra moves the highlight to 0.
                    int progress = intent.getIntExtra("extra_progress", 0);
                    // The raw extra value goes to the highlight unscaled; for example, 250 sets
                    // position 250.
                    fragment.mixerSeekBar.setHighlightPosition(progress);
                }
            }
        }
    }
}
