/*
 * Sets a grid cell's container and title view to fully transparent when run; PreviewCallback posts
 * it with a delay.
 */
package com.lanlaza.app.kinemix.adapter;

import android.view.View;
import android.widget.TextView;

final class PreviewFadeRunnable implements Runnable {
	private final View view;
	private final TextView titleView;

	PreviewFadeRunnable(View view, TextView titleView) {
		this.view = view;
		this.titleView = titleView;
	}

	@Override
	public final void run() {
		view.setAlpha(0f);
		titleView.setAlpha(0f);
	}
}
