/*
 * When the share player is prepared, this sizes the video surface to the view's current height
 * while keeping the clip's aspect ratio. It then fades the surface in, resumes at the position the
 * seek bar points to, starts playback, and schedules the first periodic progress update.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.view.ViewGroup;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    ShareFragment fragment;

    PreparedListener(ShareFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // For example, a view 540 px tall showing a 1920x1080 clip gives a scale of 0.5 and a
        // width of 960 px.
        float scale = (float) fragment.videoView.getHeight() / (float) mp.getVideoHeight();
        ViewGroup.LayoutParams params = fragment.videoView.getLayoutParams();
        params.width = (int) (scale * (float) mp.getVideoWidth());
        params.height = fragment.videoView.getHeight();
        fragment.videoView.setLayoutParams(params);
        Animator anim = ObjectAnimator.ofFloat(fragment.videoView, "alpha", 0f, 1f);
        anim.addListener(new FadeInListener(this));
        anim.setDuration(1000);
        anim.start();
        int progress = fragment.seekBar.getProgress();
        final int position;
        // The seek bar runs from 0 to 1000. Progress 250 on a 60000 ms clip seeks to 15000 ms,
        // while 0, 1000 (left by a finished run) or an unknown duration restart from 0.
        if (progress <= 0 || progress >= 1000 || mp.getDuration() <= 0) {
            position = 0;
        } else {
            long duration = mp.getDuration();
            position = (int) ((float) progress * (float) duration / 1000f);
        }
        if (position > 0) {
            mp.seekTo(position);
        } else {
            // Restarting from the beginning also resets a full bar left behind by
            // CompletionListener.
            fragment.seekBar.setProgress(0);
        }
        mp.start();
        fragment.updatePlayButton();
        fragment.handler.removeMessages(ShareFragment.MESSAGE_UPDATE);
        fragment.handler.sendEmptyMessageDelayed(ShareFragment.MESSAGE_UPDATE, ShareFragment.UPDATE_INTERVAL);
    }
}
