package com.lanlaza.app.kinemix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.lanlaza.app.kinemix.fragment.SoundtrackGuide02PagerAdapter;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.app.kinemix.util.DeviceUtils;

/**
 * Ends a toggle: removes the temporary black backdrops and leaves only the target container
 * visible. detailShown is the state before the toggle, so true means returning to the list and
 * un-highlighting the button.
 */
final class SoundTrackActivity$10 extends AnimatorListenerAdapter {
	private final boolean detailShown;
	private SoundTrackActivity activity;
    
    SoundTrackActivity$10(SoundTrackActivity activity, boolean detailShown) {
        this.activity = activity;
    	this.detailShown = detailShown;
    }
    
    @Override
    public final void onAnimationEnd(Animator animation) {
		if (DeviceUtils.isSdkAtLeast(16)) {
			activity.listContainer.setBackground(null);
			activity.detailContainer.setBackground(null);
		} else {
			activity.listContainer.setBackgroundDrawable(null);
			activity.detailContainer.setBackgroundDrawable(null);
		}
		if (detailShown) {
			activity.listContainer.setVisibility(View.VISIBLE);
			activity.detailContainer.setVisibility(View.GONE);
			activity.setupButton.setHighlighted(false);
		} else {
			activity.listContainer.setVisibility(View.GONE);
			activity.detailContainer.setVisibility(View.VISIBLE);
			activity.setupButton.setHighlighted(true);
		}
        // The second guide is offered only once a soundtrack is chosen, and at most once per
        // instance through bit 2.
        if (activity.session.hasAudio()) {
            if ((activity.tipFlags & 2) == 0 && QuickGuidePrefs.getInstance(activity).shouldShow(SoundtrackGuide02PagerAdapter.class.getName())) {
                activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SoundtrackGuide02PagerAdapter()).addToBackStack(null).commit();
                activity.tipFlags |= 2;
            }
        }
    }
}
