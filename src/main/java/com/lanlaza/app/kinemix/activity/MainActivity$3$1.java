package com.lanlaza.app.kinemix.activity;

import com.lanlaza.app.kinemix.fragment.ProjectGuide03Fragment;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;

final class MainActivity$3$1 implements Runnable {
	private MainActivity$3 outer;

	MainActivity$3$1(MainActivity$3 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.activity.pager.requestDisallowInterceptTouchEvent(true);
		// Runs 500 ms after page 1 was selected; the page is rechecked because the user may have
		// moved on, and bit 4 limits the guide to once per activity.
		if (    outer.activity.pager.getCurrentItem() == 1
				&& (outer.activity.resultFlags & 4) == 0)
		{
			if ( QuickGuidePrefs.getInstance(outer.activity).shouldShow(ProjectGuide03Fragment.class.getName()) ) {
				outer.activity.getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, new ProjectGuide03Fragment())
						.addToBackStack(null)
						.commit();
				outer.activity.resultFlags = outer.activity.resultFlags | 4;
			}
		}
	}
}
