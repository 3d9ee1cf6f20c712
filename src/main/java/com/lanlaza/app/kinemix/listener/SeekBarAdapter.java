/*
 * Implements every seek bar callback as a no-op, so a subclass overrides only the ones it needs.
 */
package com.lanlaza.app.kinemix.listener;

import android.widget.SeekBar;

public class SeekBarAdapter implements SeekBar.OnSeekBarChangeListener {
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
