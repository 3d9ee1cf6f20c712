/*
 * Turns a tap on a row's play button into a synchronous local broadcast that asks for the row's
 * soundtrack to stop when the adapter marks it as playing, or to play otherwise.
 */
package com.lanlaza.app.kinemix.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lanlaza.app.kinemix.model.Audio;

final class AudioClickListener implements View.OnClickListener {
    private final Audio audio;

    private AudioListAdapter adapter;
	AudioClickListener(AudioListAdapter adapter, Audio audio) {
		this.adapter = adapter;
		this.audio = audio;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent();
		// Reads the adapter's package-private playingAudio, so the action follows the state of the
		// last bind or setPlayingAudio.
		if (audio.equals(adapter.playingAudio))
			intent.setAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP");
		else
			intent.setAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PLAY");
		intent.putExtra("extra_soundtrack", audio);

		LocalBroadcastManager localMgr = LocalBroadcastManager.getInstance(adapter.getContext());
		// sendBroadcastSync runs any registered receivers before onClick returns.
		localMgr.sendBroadcastSync(intent);
	}
}
