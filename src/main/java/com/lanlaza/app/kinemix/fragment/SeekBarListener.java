/*
 * Turns seek-bar drags into player seeks for the share and preview screens. While a finger is
 * down, the owner's seeking flag is set, and the periodic progress message and any running
 * progress animation are stopped so that player updates don't move the bar during the drag. On
 * release the flag clears and the updates are rescheduled. The share variant seeks on every user
 * move; the preview variant only refreshes the time labels while dragging, then seeks, sets
 * volumes and resyncs the soundtrack on release.
 */
package com.lanlaza.app.kinemix.fragment;

import android.widget.SeekBar;
import android.os.Build;
import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.util.DeviceUtils;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private ShareFragment fragment;

    SeekBarListener(ShareFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && fragment.player != null) {
            long duration = fragment.player.getDuration();
            // With a zero or unknown duration there is no position to map to, so the move is
            // ignored.
            if (duration <= 0) {
                return;
            }
            // The bar spans 0 to 1000, so progress 500 on a 90000 ms clip seeks to 45000 ms.
            final int position = (int)((float) seekBar.getProgress() * duration / 1000f);
            fragment.player.seek(position);
            fragment.updateTimeLabels(position, duration);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        fragment.seeking = true;
        if (fragment.progressAnimator != null) {
            fragment.progressAnimator.cancel();
            fragment.progressAnimator = null;
        }
        // Progress changes that arrive during the drag come only from the user, because the update
        // loop is halted here.
        fragment.handler.removeMessages(ShareFragment.MESSAGE_UPDATE);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        fragment.seeking = false;
        fragment.handler.removeMessages(ShareFragment.MESSAGE_UPDATE);
        // Removing the message first leaves a single pending update, due one interval after
        // release.
        fragment.handler.sendEmptyMessageDelayed(ShareFragment.MESSAGE_UPDATE, ShareFragment.UPDATE_INTERVAL);
    }

    static final class ForPreview implements SeekBar.OnSeekBarChangeListener {
        private PreviewFragment fragment;

        ForPreview(PreviewFragment owner) {
            this.fragment = owner;
        }

        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && fragment.player != null) {
                final int duration = fragment.player.getDuration();
                // This is the same 0 to 1000 mapping, but only the labels change here; the actual
                // seek waits for onStopTrackingTouch.
                final int position = (int)((float) seekBar.getProgress() * duration / 1e+3f);
                fragment.updatePlaytime(position, duration);
            }
        }

        public final void onStartTrackingTouch(SeekBar seekBar) {
            fragment.seeking = true;
            if (fragment.progressAnimator != null) {
                fragment.progressAnimator.cancel();
                fragment.progressAnimator = null;
            }
            fragment.handler.removeMessages(PreviewFragment.MSG_UPDATE_PROGRESS);
        }

        public final void onStopTrackingTouch(SeekBar seekBar) {
            fragment.seeking = false;
            if (fragment.player != null) {
                final int duration = fragment.player.getDuration();
                final int position = (int)((float) duration * seekBar.getProgress() / 1e+3f);
                fragment.player.seek(position);
                if (fragment.audio != null) {
                    // With a soundtrack, the video's own audio uses the fragment's volume as a
                    // percentage on Jelly Bean and later (volume 40 gives 0.4) and is muted on
                    // older versions. Without a soundtrack it plays at full volume.
                    if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                        float value = fragment.volume / 1e+2f;
                        fragment.player.setVolume(value, value);
                    } else {
                        fragment.player.setVolume(0, 0);
                    }
                } else {
                    fragment.player.setVolume(1, 1);
                }
                // keep the soundtrack in step with the video, wrapping around the soundtrack's length
                if (fragment.audio != null && fragment.soundTrackPlayer != null) {
                    final int length = fragment.audio.getDuration() - fragment.audio.getOffset();
                    // For example, a 30000 ms soundtrack with offset 5000 gives a length of 25000,
                    // so video position 60000 reduces to 10000 and the soundtrack seeks to 15000.
                    final int reduced = position % length;
                    Log.d(PreviewFragment.TAG, "PreviewFragment:seekSoundTrack position=" + reduced);
                    fragment.soundTrackPlayer.seekTo(reduced + fragment.audio.getOffset());
                    // The soundtrack is restarted only when the video is already playing, so a
                    // paused preview stays silent.
                    if (fragment.player.isPlaying()) {
                        fragment.soundTrackPlayer.start();
                    }
                }
                fragment.handler.removeMessages(PreviewFragment.MSG_UPDATE_PROGRESS);
                // Preview progress updates resume 500 ms after release.
                fragment.handler.sendEmptyMessageDelayed(PreviewFragment.MSG_UPDATE_PROGRESS, 500);
            }
        }

    }
}
