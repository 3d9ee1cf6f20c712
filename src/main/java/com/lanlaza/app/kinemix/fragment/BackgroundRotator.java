/*
 * Advances HomeFragment's background slideshow by one image. It draws the next index from a
 * shuffled queue that is kept on the fragment.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.ObjectAnimator;

import java.util.Collections;

final class BackgroundRotator implements Runnable {

    private HomeFragment fragment;

    BackgroundRotator(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // When the queue is used up, it is refilled with every index and shuffled. If the shuffle
        // put the image now on screen first, that index moves to the end, so the next image
        // differs from the current one unless there is only one.
        if (fragment.backgroundOrder.size() == 0) {
            for (int i = 0; i < fragment.backgrounds.length; i++) {
                fragment.backgroundOrder.add(i);
            }
            Collections.shuffle(fragment.backgroundOrder);
            if (fragment.backgroundOrder.get(0) == fragment.currentIndex) {
                fragment.backgroundOrder.remove(0);
                fragment.backgroundOrder.add(fragment.currentIndex);
            }
        }

        // The outgoing image goes to the view underneath, so the new one fades in over it instead
        // of over empty space.
        fragment.tempBackgroundView.setImageDrawable(fragment.backgrounds[fragment.currentIndex]);
        fragment.currentIndex = fragment.backgroundOrder.remove(0);
        fragment.backgroundView.setImageDrawable(fragment.backgrounds[fragment.currentIndex]);

        // A one-second fade from transparent to opaque reveals the new image.
        ObjectAnimator.ofFloat(fragment.backgroundView, "alpha", 0, 1).setDuration(1000).start();
    }
}
