/*
 * After PreparedListener's one-second fade-in of the video surface ends, this fades in the same
 * share fragment's video background view.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.lanlaza.app.kinemix.util.AppUtils;

final class FadeInListener extends AnimatorListenerAdapter {
    private PreparedListener owner;

    FadeInListener(PreparedListener preparedListener) {
        owner = preparedListener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        AppUtils.fadeIn(owner.fragment.videoBackground);
    }
}
