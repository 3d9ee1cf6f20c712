/*
 * Callback that receives each timed text cue together with the player that raised it.
 */
package com.lanlaza.app.kinemix.listener;

import android.media.MediaPlayer;
import android.media.TimedText;

public interface TimedTextListener {
	public void onTimedText(MediaPlayer mp, TimedText text);
}
