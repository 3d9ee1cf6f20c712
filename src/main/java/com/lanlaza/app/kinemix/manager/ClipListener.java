/*
 * Receives notice when a clip timeline moves to another clip or finishes.
 */
package com.lanlaza.app.kinemix.manager;

import com.lanlaza.app.kinemix.model.Clip;

public interface ClipListener {
	public void onClipChanged(Clip clip);
	public void onPlaybackFinished();
}
