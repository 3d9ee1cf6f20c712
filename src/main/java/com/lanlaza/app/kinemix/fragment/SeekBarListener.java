package com.lanlaza.app.kinemix.fragment;

import android.widget.SeekBar;

/**
 * Only user drags seek the player. Calls to setProgress from the evaluators pass fromUser false,
 * so they don't trigger a seek.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private ShareFragment fragment;

    SeekBarListener(ShareFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long duration = fragment.player.getDuration();
            if (duration <= 0) {
                return;
            }
            // For example, progress 500 of 90000 ms seeks to 45000 ms.
            final int position = (int)((float) seekBar.getProgress() * duration / 1000f);
            fragment.player.seek(position);
            fragment.updateTimeLabels(position, duration);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Blocks the polling in handleMessage and drops any pending tick while the thumb is held.
        fragment.seeking = true;
        if (fragment.progressAnimator != null) {
            fragment.progressAnimator.cancel();
            fragment.progressAnimator = null;
        }
        fragment.handler.removeMessages(1);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        fragment.seeking = false;
        fragment.handler.removeMessages(1);
        // Polling resumes 500 ms after the thumb is released.
        fragment.handler.sendEmptyMessageDelayed(1, 500);
    }
}
