/*
 * Switches the share screen between its player and a pushed post panel whenever the fragment back
 * stack changes. With any entry on the stack, the controls fade out, a BooleanCallback activity is
 * told to hide its controls, and the post container is shown. With an empty stack, the controls
 * fade back in and the post container is hidden.
 */
package com.lanlaza.app.kinemix.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lanlaza.app.kinemix.manager.BooleanCallback;
import com.lanlaza.app.kinemix.util.AppUtils;

final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    private ShareFragment fragment;

    BackStackListener(ShareFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onBackStackChanged() {
        if (fragment.getFragmentManager() != null && fragment.getFragmentManager().getBackStackEntryCount() > 0) {
            AppUtils.fadeOut(fragment.contentField);
            if (fragment.activity instanceof BooleanCallback) {
                ((BooleanCallback) fragment.activity).setControlsVisible(false);
            }
            fragment.postField.setVisibility(View.VISIBLE);
        } else {
            AppUtils.fadeIn(fragment.contentField);
            if (fragment.activity instanceof BooleanCallback) {
                // The activity's controls come back only if the fragment's own flag says they are
                // visible, so controls the user had hidden stay hidden after the post panel
                // closes.
                if (fragment.controlsVisible) {
                    ((BooleanCallback) fragment.activity).setControlsVisible(true);
                }
            }
            fragment.postField.setVisibility(View.GONE);
        }
    }
}
