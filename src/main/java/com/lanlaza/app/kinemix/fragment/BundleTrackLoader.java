/*
 * Background loader that builds one Audio per file in the soundtrack asset folder. Each is typed
 * bundle_track and gets a localized title, the bundle artist string, its duration and a cover
 * image path. A new load is forced every time loading starts and cancelled when it stops.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v4.content.AsyncTaskLoader;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.model.Audio;

import java.util.ArrayList;
import java.util.List;

final class BundleTrackLoader extends AsyncTaskLoader {
	private BundleSoundTrackFragment fragment;
	
	BundleTrackLoader(BundleSoundTrackFragment owner, Context context) {
		super(context);
		fragment = owner;
	}
	
	private List<Audio> loadBundleTracks() {
		List<Audio> result = new ArrayList<>();
		try {
			AssetManager assets = fragment.activity.getAssets();
			String[] files = assets.list("soundtrack");
			 Log.d(BundleSoundTrackFragment.TAG, "KineMixSoundTrackFragment:onCreateLoader list=" + 
					files);
			if (files != null) {
				String artist = fragment.getString(R.string.text_soundtrack_bundle_artist);
				for (String name : files) {
					String path = "soundtrack/" + name;
					 Log.d(BundleSoundTrackFragment.TAG, "KineMixSoundTrackFragment:onCreateLoader path=" + 
							path);
					Audio audio = new Audio("bundle_track", path);
					audio.setTitle(fragment.getTrackTitle(name.replace(".m4a", "")));
					audio.setArtist(artist);
					audio.setDuration(BundleSoundTrackFragment.readAssetDuration(assets, path));
					audio.setThumb("asset://coverflow/" + name.replace(".m4a", ".png"));
					result.add(audio);
				}
			}
		} catch (Exception e) {
			// Return the tracks loaded so far
		}
		return result;
	}

	@Override
	public final Object loadInBackground() {
		return loadBundleTracks();
	}
	
	@Override
	protected final void onStartLoading() {
		// Forcing on each start means a restarted loader reads the assets again instead of reusing
		// the last result.
		forceLoad();
	}
	
	@Override
	protected final void onStopLoading() {
		cancelLoad();
	}
}
