/*
 * Turns the sound-track broadcasts registered by BaseSoundTrackFragment into calls on that
 * fragment. Select and play pass the track along, while unselect and stop call their no-argument
 * callbacks.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlaza.app.kinemix.model.Audio;

final class SoundTrackReceiver extends BroadcastReceiver {
	private BaseSoundTrackFragment fragment;
	
	SoundTrackReceiver(BaseSoundTrackFragment soundTrackFragment) {
		fragment = soundTrackFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		// Every action, unselect and stop included, needs a non-null extra_soundtrack or nothing
		// is called; unknown actions are ignored too.
		if (!intent.hasExtra("extra_soundtrack")) {
			return;
		}

		final Audio soundtrack = intent.getParcelableExtra("extra_soundtrack");
		if (soundtrack != null) {
			String action = intent.getAction();
			if (action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_SELECT")) {
				fragment.onTrackSelected(soundtrack);
			} else if (action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_UNSELECT")) {
				fragment.onTrackUnselected();				
			} else if (action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PLAY")) {
				fragment.onTrackPlay(soundtrack);
			} else if (action.equals("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP")) {
				fragment.onTrackStop();
			}
		}
	}
}
