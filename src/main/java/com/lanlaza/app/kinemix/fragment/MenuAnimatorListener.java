/*
 * Completion handler for MenuFragment's close animation. If the menu is no longer resumed, it
 * turns the buttons face-on again and clears the animating flag. Otherwise it runs the menu's
 * close listener.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;

final class MenuAnimatorListener implements Animator.AnimatorListener {

    private MenuFragment menu;

    MenuAnimatorListener(MenuFragment menu) {
        this.menu = menu;
    }

    @Override
    public final void onAnimationStart(Animator animation) {

    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The resumed branch leaves animating set, so further animateOut calls stay ignored.
        if (!menu.isResumed()) {
            menu.tutorialButton.setRotationY(0);
            menu.settingButton.setRotationY(0);
            menu.infoButton.setRotationY(0);
            menu.animating = false;
        } else {
            if (menu.listener != null) {
                menu.listener.run();
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
