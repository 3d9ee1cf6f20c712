package com.lanlaza.app.kinemix.activity;

import android.view.View;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.fragment.Flippable;
import com.lanlaza.app.kinemix.listener.MenuCloseListener;

final class MainActivity$6 extends MenuCloseListener {
	final MainActivity activity;

	MainActivity$6(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	final public void run() {
		// popBackStack can throw once state is saved; catching it keeps the UI restore below
		// running.
		try {
			if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
				activity.getSupportFragmentManager().popBackStack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Undoes each change made when the menu opened in MainActivity.onClick.
		activity.pager.setSwipeEnabled(true);
		activity.menuButton.setImageResource(R.drawable.selector_home_menu_button);
		activity.leftButton.setVisibility(View.VISIBLE);
		activity.rightButton.setVisibility(View.VISIBLE);
		for (Flippable f : activity.fragments) {
			f.flipIn();
		}
		if (activity.pager.getCurrentItem() == 0) {
			activity.pager.post(new MainActivity$6$1(this));
		}
	}
}
