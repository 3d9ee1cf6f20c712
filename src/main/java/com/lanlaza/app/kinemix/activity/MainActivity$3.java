package com.lanlaza.app.kinemix.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.lanlaza.app.kinemix.fragment.Flippable;
import com.lanlaza.app.kinemix.fragment.HomeFragment;

final class MainActivity$3 extends ViewPager.SimpleOnPageChangeListener {
	MainActivity activity;

	MainActivity$3(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Stored for the menu button and the delayed guide check, which both do nothing while the
		// pager is not idle.
		activity.scrollState = state;
		// if scroll start, check focus and remove it.
		if (state != ViewPager.SCROLL_STATE_IDLE) {
			View current = activity.getCurrentFocus();
			if(current instanceof EditText && current.hasFocus()) {
				current.clearFocus();
			}
		}
	}

	@Override
	public final void onPageSelected(int position) {
		if (position == 0) {
			for (Flippable f : activity.fragments) {
				if (f instanceof HomeFragment) {
					((HomeFragment)f).refreshBackground();
					break;
				}
			}
		} else if (position == 1) {
			// Dropped by onPause if the activity leaves before it fires.
			activity.handler.postDelayed(new MainActivity$3$1(this), 500);
		}
		// Arrows are refreshed on every page change.
		activity.updateNavButtons();
	}
}
