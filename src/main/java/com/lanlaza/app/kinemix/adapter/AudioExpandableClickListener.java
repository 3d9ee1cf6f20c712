/*
 * Sends a synchronous local broadcast when a child row's play button is tapped: a stop action if
 * the row's soundtrack equals the expandable adapter's playingAudio, otherwise a play action, with
 * the soundtrack attached as an extra.
 */
package com.lanlaza.app.kinemix.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lanlaza.app.kinemix.model.Audio;

final class AudioExpandableClickListener implements View.OnClickListener {
    private final Audio audio;

    private AudioExpandableListAdapter adapter;
    AudioExpandableClickListener(AudioExpandableListAdapter adapter, Audio audio) {
		this.adapter = adapter;
		this.audio = audio;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent();
		if (audio.equals(adapter.playingAudio))
			intent.setAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP");
		else
			intent.setAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PLAY");
		intent.putExtra("extra_soundtrack", audio);

		// BaseExpandableListAdapter has no getContext, so the adapter's package-private context
		// field is read instead.
		LocalBroadcastManager localMgr = LocalBroadcastManager.getInstance(adapter.context);
		localMgr.sendBroadcastSync(intent);
	}
}
