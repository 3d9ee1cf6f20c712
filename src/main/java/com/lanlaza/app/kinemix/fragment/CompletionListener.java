/*
 * When the share player finishes, any hidden controls are brought back, the periodic progress
 * message and any running seek-bar animation are stopped, and the seek bar is animated to its end
 * over one second. When that animation ends, ResumeListener calls startPlayback, so the clip plays
 * again from the start. The nested class restarts the preview's soundtrack each time that
 * soundtrack completes.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.view.animation.DecelerateInterpolator;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    ShareFragment fragment;

    CompletionListener(ShareFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (!fragment.controlsVisible) {
            fragment.toggleControls();
        }
        fragment.handler.removeMessages(ShareFragment.MESSAGE_UPDATE);
        if (fragment.progressAnimator != null) {
            fragment.progressAnimator.cancel();
            fragment.progressAnimator = null;
        }
        // 1000 is the seek bar's full scale, and ProgressEvaluator writes each interpolated step
        // into the bar.
        Animator anim = ValueAnimator.ofObject(new ProgressEvaluator(this), fragment.seekBar.getProgress(), 1000);
        anim.addListener(new ResumeListener(this));
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(1000);
        anim.start();
        final long duration = mp.getDuration();
        // Both labels show the full duration, because playback is at the end.
        fragment.updateTimeLabels((int)duration, duration);
        fragment.updatePlayButton();
    }

    // PreviewFragment's listener of the same name, for its soundtrack player.
    static final class ForPreview implements MediaPlayer.OnCompletionListener {
        private PreviewFragment fragment;
        ForPreview(PreviewFragment owner) {
            this.fragment = owner;
        }

        public final void onCompletion(MediaPlayer mp) {
            fragment.startSoundTrack();
        }
    }
}
