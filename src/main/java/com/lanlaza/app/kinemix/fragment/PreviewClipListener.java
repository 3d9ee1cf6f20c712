/*
 * Playback callbacks for a PreviewFragment that work on the fragment's fields directly. When
 * playback finishes, it either drives the seek bar to 1000 with an animator whose evaluator and
 * listener also hold this object, or posts a retry. On a clip change it posts the update to the
 * fragment's handler.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.model.Clip;

final class PreviewClipListener implements com.lanlaza.app.kinemix.manager.ClipListener {
    final PreviewFragment fragment;

    PreviewClipListener(PreviewFragment owner) {
        this.fragment = owner;
    }

    /**
     * If progress was animating, the bar is run to 1000 over 500 ms and then replays. Otherwise a
     * restart is retried after 500 ms.
     */
    public final void onPlaybackFinished() {
        Log.d(PreviewFragment.TAG, "PreviewFragment:onFinish");
        // A non-null progressAnimator marks that progress was animating; it is cancelled and
        // replaced so only one animator drives the seek bar.
        if (fragment.progressAnimator != null) {
            fragment.progressAnimator.cancel();
            fragment.progressAnimator = null;
            // Starts from the bar's current value, so only the remaining distance to 1000 is
            // covered in the 500 ms; from 800 the bar moves just 200.
            Animator animator = ValueAnimator.ofObject(new FinishProgressEvaluator(this), fragment.seekBar.getProgress(), 1000);
            animator.addListener(new FinishAnimationListener(this));
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(500);
            animator.start();
            // Stored so the next onPlaybackFinished finds it and cancels it before starting
            // another.
            fragment.progressAnimator = animator;

        } else {
            fragment.handler.postDelayed(new RetryStartRunnable(this), 500);
        }
    }

    public final void onClipChanged(Clip clip) {
        Log.d(PreviewFragment.TAG, "PreviewFragment:onClipChanged " + clip);
        // Posted so the layout and volume changes run on the main thread.
        fragment.handler.post(new ClipChangedRunnable(this, clip));
    }
}
