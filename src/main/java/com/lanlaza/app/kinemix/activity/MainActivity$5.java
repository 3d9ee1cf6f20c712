package com.lanlaza.app.kinemix.activity;

import android.support.v4.view.ViewPager;

import com.lanlaza.app.kinemix.fragment.ProjectGuideFragment;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;

final class MainActivity$5 implements Runnable {
	private MainActivity activity;

	MainActivity$5(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Skips the guide if a scroll started or the page changed during the 500 ms delay; bit 1
		// shows it at most once per activity instance.
		if (    activity.scrollState != ViewPager.SCROLL_STATE_IDLE) return;
		if (    activity.pager.getCurrentItem() != 0) return;
		if ((activity.resultFlags & 1) == 0
				&& QuickGuidePrefs.getInstance(activity).shouldShow(ProjectGuideFragment.class.getName()))
		{
			activity.getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ProjectGuideFragment())
					.addToBackStack(null)
					.commit();
			activity.resultFlags = activity.resultFlags | 1;
		}
	}
}
