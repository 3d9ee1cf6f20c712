/*
 * Background loader that builds one Audio per file in the soundeffect asset folder, typed
 * bundle_effect, with the bundle artist string and its asset duration. Loading is forced on every
 * start and cancelled on stop.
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

final class SoundEffectLoader extends AsyncTaskLoader {
	private SoundEffectFragment fragment;
	
	SoundEffectLoader(SoundEffectFragment owner, Context context) {
		super(context);
		fragment = owner;
	}
	
	private List<Audio> loadEffects() {
		List<Audio> result = new ArrayList<>();
		try {
			AssetManager assets = fragment.activity.getAssets();
			String[] files = assets.list("soundeffect");
			 Log.d(SoundEffectFragment.TAG, "KineMixSoundEffectFragment:onCreateLoader list=" + 
					files);
			if (files != null) {
				String artist =fragment.getString(R.string.text_soundtrack_bundle_artist);
				for (String name : files) {
					String path = "soundeffect/" + name;
					 Log.d(SoundEffectFragment.TAG, "KineMixSoundEffectFragment:onCreateLoader path=" + 
							path);
					Audio audio = new Audio("bundle_effect", path);
					// Titles are raw file names with ".m4a" removed and are not localized, so
					// door.m4a becomes door; no thumbnail is set for effects.
					audio.setTitle(name.replace(".m4a", ""));
					audio.setArtist(artist);
					// A failed duration read gives 0 rather than an exception, so one unreadable
					// file does not end the loop.
					audio.setDuration(SoundEffectFragment.readAssetDuration(assets, path));
					result.add(audio);
				}
			}
		} catch (Exception e) {
			// Return the effects loaded so far
		}
		return result;
	}
	
	@Override
	public final Object loadInBackground() {
		return loadEffects();
	}
	
	@Override
	protected final void onStartLoading() {
		forceLoad();
	}
	
	@Override
	protected final void onStopLoading() {
		cancelLoad();
	}
}
