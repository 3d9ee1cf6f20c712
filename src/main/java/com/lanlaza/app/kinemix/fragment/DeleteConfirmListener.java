/*
 * OK handler for the delete confirmation. It shrinks the fragment's view to half size while fading
 * it out, and attaches a DeleteAnimationListener that does the actual deletion when the animation
 * ends.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.view.animation.AccelerateDecelerateInterpolator;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Package-visible so DeleteAnimationListener can reach the fragment's project and activity.
     */
    ProjectFragment fragment;

    DeleteConfirmListener(final ProjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int button) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(fragment.getView(), "scaleX", 1F, 0.5F),
                ObjectAnimator.ofFloat(fragment.getView(), "scaleY", 1F, 0.5F),
                ObjectAnimator.ofFloat(fragment.getView(), "alpha", 1F, 0F));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The rows are not removed until this 500 ms animation completes.
        animatorSet.setDuration(500);
        animatorSet.addListener(new DeleteAnimationListener(this));
        animatorSet.start();
    }
}
