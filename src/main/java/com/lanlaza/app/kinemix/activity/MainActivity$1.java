package com.lanlaza.app.kinemix.activity;

import android.content.DialogInterface;

final class MainActivity$1 implements DialogInterface.OnClickListener {
	final private MainActivity activity;
	MainActivity$1(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog cannot be cancelled, so this is the only way out; it closes the activity.
		dialog.dismiss();
		activity.finish();
	}
}
