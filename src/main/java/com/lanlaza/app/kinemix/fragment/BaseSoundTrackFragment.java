/*
 * Base for fragments that share one sound-track selection through local broadcasts.
 * onActivityCreated registers a SoundTrackReceiver for the select, unselect, play and stop
 * actions, the receiver turns each broadcast into one of the four abstract callbacks, and
 * onDestroy unregisters it. sendSelect and sendUnselect are the sending side, and the static
 * helpers read a bundled asset's duration in milliseconds for the loaders.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlaza.app.kinemix.model.Audio;

import java.io.IOException;

public abstract class BaseSoundTrackFragment extends CallbackFragment {
	private SoundTrackReceiver receiver;
    private String name = "";

    public BaseSoundTrackFragment() {
    }

    public BaseSoundTrackFragment(String name) {
        this.name = name;
    }

    public abstract void onTrackSelected(Audio audio);

	public abstract void onTrackPlay(Audio audio);

	public abstract void onTrackUnselected();

    public abstract void onTrackStop();
	
	/**
	 * Second-chance duration read. It prepares a throwaway MediaPlayer on the descriptor's byte
	 * range and releases it in every case; any failure, including a null descriptor, yields 0.
	 */
	private static int readDurationFromFd(AssetFileDescriptor afd) {
		MediaPlayer mp = null;
		int length = 0;
		try {
			mp = new MediaPlayer();
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mp.prepare();
			length = mp.getDuration();
		} catch (final Exception e) {
		} finally {
			if (mp != null) {
				mp.release();
			}
		}
		return length;
	}
	
	/**
	 * Reads the duration tag first. A missing tag makes parseInt throw, so the MediaPlayer path is
	 * tried on the same open descriptor. If openFd itself fails, that path gets null and returns
	 * 0. The retriever and the descriptor are released here after either path.
	 */
	protected static int readAssetDuration(AssetManager assets, String subpath) throws IOException {
		int length = 0;
		MediaMetadataRetriever retriever = null;
		AssetFileDescriptor afd = null;
		try {
			try {
				retriever = new MediaMetadataRetriever();
				String value;
				afd = assets.openFd(subpath);
				retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				length = Integer.parseInt(value);
			} catch (Exception e) {
				// Fall back to MediaPlayer when the metadata cannot be read
				length = readDurationFromFd(afd);
			}
		} finally {
			if (retriever != null) {
				retriever.release();
			}
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return length;
	}

	public final void sendSelect(Audio audio) {
		Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_SELECT");
		intent.putExtra("extra_soundtrack", audio);
		// Delivered synchronously, so every registered receiver, this fragment's included, has
		// handled the selection before the call returns.
		LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
	}

	public final void sendUnselect(Audio previousAudio) {
		Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_UNSELECT");
        // With a null track no extra is attached, and SoundTrackReceiver drops broadcasts that
        // lack it.
        if (previousAudio != null)
		    intent.putExtra("extra_soundtrack", previousAudio);
		LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Guarded so a repeated onActivityCreated does not register a second receiver.
		if (receiver == null) {
			receiver = new SoundTrackReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_SELECT");
			filter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_UNSELECT");
			filter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PLAY");
			filter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP");
			LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onDestroy() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

    public final String getName() {
        return name;
    }

}
