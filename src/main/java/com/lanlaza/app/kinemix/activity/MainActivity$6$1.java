package com.lanlaza.app.kinemix.activity;

import com.lanlaza.app.kinemix.fragment.Flippable;
import com.lanlaza.app.kinemix.fragment.HomeFragment;

final class MainActivity$6$1 implements Runnable {
	private MainActivity$6 outer;

	MainActivity$6$1(MainActivity$6 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		// Posted after the menu closes on page 0, so the home background refreshes after the
		// current UI work.
		for (Flippable f : outer.activity.fragments) {
			if (f instanceof HomeFragment) {
				((HomeFragment)f).refreshBackground();
				break;
			}
		}
	}
}
