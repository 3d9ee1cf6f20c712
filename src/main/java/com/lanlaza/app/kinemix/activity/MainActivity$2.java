package com.lanlaza.app.kinemix.activity;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.util.DeviceUtils;

final class MainActivity$2 implements ViewPager.PageTransformer {
	/**
	 * Columns: view id, speed while the page moves left, speed while it moves right.
	 */
	final private int[][] transformTargets = new int[][] {
			{R.id.home_camera, 4, 2},
			{R.id.home_camera_roll, 2, 4},
			{R.id.project_share, 4, 2},
			{R.id.project_mix, 3, 3},
			{R.id.project_delete, 2, 4},
	};
	
	@Override
	public final void transformPage(View page, float position) {
		if ( position < -1 ) { // if page is completely hidden to the left
			// Fully off-screen pages hide their targets and reset the background, so they start
			// clean when scrolled back.
			for (int i=0; i<transformTargets.length; i++) {
				View view = page.findViewById(transformTargets[i][0]);
				if (view != null) {
					view.setAlpha(0);
				}
			}
			if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
				View viewById = page.findViewById(R.id.background);
				if (viewById != null) {
					viewById.setTranslationX(0);
				}
			}
		} else if ( position <= 0 ) { // if page is still on-screen.
			for (int i = 0; i < transformTargets.length; i++) {
				// Example: position -0.25 with speed 4 gives sub -1, so the view is turned 90
				// degrees and fully transparent a quarter of the way across.
				float sub = position*transformTargets[i][1];
				View view = page.findViewById(transformTargets[i][0]);
				if (view != null) {
					view.setRotationY(90 * sub);
					view.setAlpha(sub + 1);
				}
			}
			if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
				final View viewById = page.findViewById(R.id.background);
				if (viewById != null) {
					// Offset by half its width against the page movement, e.g. +width/2 at
					// position -1, so the background trails the page.
					viewById.setTranslationX(position * (-viewById.getWidth() / 2));
				}
			}
		} else if ( position <= 1 ) { // if page is hidden to the right
			for (int i = 0; i < transformTargets.length; i++) {
				float sub = position*transformTargets[i][2];
				View view = page.findViewById(transformTargets[i][0]);
				if (view != null) {
					view.setRotationY(90 * sub);
					view.setAlpha(1 - sub);
				}
			}
			if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
				final View viewById = page.findViewById(R.id.background);
				if (viewById != null) {
					viewById.setTranslationX(position * (-viewById.getWidth() / 2));
				}
			}
		} else { // if page is completely hidden to the right
			for (int i=0; i<transformTargets.length; i++) {
				View view = page.findViewById(transformTargets[i][0]);
				if (view != null) {
					view.setAlpha(0);
				}
			}
			if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
				View viewById = page.findViewById(R.id.background);
				if (viewById != null) {
					viewById.setTranslationX(0);
				}
			}

		}
	}
}
