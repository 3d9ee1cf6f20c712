/*
 * Hosts the tutorial by adding a TutorialPagerAdapter fragment to android.R.id.content on first
 * creation. An analytics page event is logged each time the screen resumes. guideResources holds
 * one row of raw resources per guide page.
 */
package com.lanlaza.app.kinemix.activity;

import android.os.Bundle;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;

public class TutorialActivity extends NexActivity {
	/**
	 * 19 rows, each pairing two raw resources; the first entry, named as a background, is shared
	 * by several rows.
	 */
	final int[][] guideResources = new int[][]{
			{R.raw.quickguide_project_01_02_bg, R.raw.quickguide_project_01},
			{R.raw.quickguide_project_01_02_bg, R.raw.quickguide_project_02},
			{R.raw.quickguide_project_03_bg, R.raw.quickguide_project_03_1},
			{R.raw.quickguide_project_03_bg, R.raw.quickguide_project_03_2},
			{R.raw.quickguide_mix_01_bg, R.raw.quickguide_mix_01_1},
			{R.raw.quickguide_mix_01_bg, R.raw.quickguide_mix_01_2},
			{R.raw.quickguide_mix_01_bg, R.raw.quickguide_mix_01_3},
			{R.raw.quickguide_mix_01_4_bg, R.raw.quickguide_mix_01_4},
			{R.raw.quickguide_mix_01_bg, R.raw.quickguide_mix_02_1},
			{R.raw.quickguide_mix_01_bg, R.raw.quickguide_mix_02_2},
			{R.raw.quickguide_mix_01_bg, R.raw.quickguide_mix_02_3},
			{R.raw.quickguide_mix_01_bg, R.raw.quickguide_mix_02_4},
			{R.raw.quickguide_mix_03_bg, R.raw.quickguide_mix_03_1},
			{R.raw.quickguide_mix_03_bg, R.raw.quickguide_mix_03_2},
			{R.raw.quickguide_mix_03_bg, R.raw.quickguide_mix_03_3},
			{R.raw.quickguide_mix_03_bg, R.raw.quickguide_mix_04},
			{R.raw.quickguide_mix_04_05_bg, R.raw.quickguide_mix_05},
			{R.raw.quickguide_soundtrack_01_bg, R.raw.quickguide_soundtrack_01},
			{R.raw.quickguide_soundtrack_02_bg, R.raw.quickguide_soundtrack_02},
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null state means first creation; on recreation the fragment manager restores the
		// fragment added earlier, so adding it again would stack a second copy.
		if (savedInstanceState==null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TutorialPagerAdapter()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logging in onResume counts every return to the screen, not just the first creation.
		AnalyticsTracker.logEvent("Pg_Tutorial");
	}


}
