/*
 * Lets a grid cell react to the preview screen: a positive result hides the cell's container and
 * title after 100 ms, a negative one restores full opacity and unregisters this callback from
 * PreviewActivity.
 */
package com.lanlaza.app.kinemix.adapter;

import android.view.View;
import android.widget.TextView;

import com.lanlaza.app.kinemix.activity.DialogCallback;
import com.lanlaza.app.kinemix.activity.PreviewActivity;

final class PreviewCallback implements DialogCallback {
	private final View container;
	private final TextView titleView;

	PreviewCallback(View container, TextView titleView) {
		this.container = container;
		this.titleView = titleView;
	}

	@Override
	public final void onPositive() {
		// The 100 ms delay runs the fade on the container's message queue.
		container.postDelayed(new PreviewFadeRunnable(container, titleView), 100L);
	}

	@Override
	public final void onNegative() {
		container.setAlpha(1.0f);
		titleView.setAlpha(1.0f);

		PreviewActivity.removeFragment(this);
	}
}
