package com.lanlaza.app.kinemix.activity;

import com.lanlaza.app.kinemix.fragment.Flippable;
import com.lanlaza.app.kinemix.fragment.HomeFragment;

final class MainActivity$4 implements Runnable {
	private MainActivity activity;

	MainActivity$4(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Posted from onResume on page 0; only the first HomeFragment found is refreshed.
		for (Flippable f : activity.fragments) {
			if (f instanceof HomeFragment) {
				((HomeFragment)f).refreshBackground();
				break;
			}
		}
	}
}
