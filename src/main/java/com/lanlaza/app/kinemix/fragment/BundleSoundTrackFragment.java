/*
 * Lists the tracks bundled in the app's assets. onActivityCreated starts loader id 1, backed by
 * BundleTrackLoader, which calls back into getTrackTitle to name each track. The loaded list
 * reaches the base class's onTracksLoaded only for that id, and onDestroy destroys the loader
 * before the base class cancels the fill task.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.model.Audio;

import java.util.List;

public class BundleSoundTrackFragment extends AudioListFragment {
    static final String TAG = BundleSoundTrackFragment.class.getSimpleName();

    public BundleSoundTrackFragment() {
    }

    public BundleSoundTrackFragment(String name) {
        super(name);
    }

    // Maps a bundled track's file name to its localized title
    String getTrackTitle(String title) {
        // Matching ignores case, and names with no match come back unchanged: "Funky Beat" becomes
        // the funky_beat string, while "intro" stays "intro".
        if ("achieving".equalsIgnoreCase(title)) {
            title = getString(R.string.achieving);
        } else if ("country sunshine".equalsIgnoreCase(title)) {
            title = getString(R.string.country_sunshine);
        } else if ("funky beat".equalsIgnoreCase(title)) {
            title = getString(R.string.funky_beat);
        } else if ("meditation".equalsIgnoreCase(title)) {
            title = getString(R.string.meditation);
        } else if ("mellow".equalsIgnoreCase(title)) {
            title = getString(R.string.mellow);
        } else if ("new beginnings".equalsIgnoreCase(title)) {
            title = getString(R.string.new_beginnings);
        } else if ("playful".equalsIgnoreCase(title)) {
            title = getString(R.string.playfull);
        } else if ("spooky".equalsIgnoreCase(title)) {
            title = getString(R.string.spooky);
        } else if ("summer rock".equalsIgnoreCase(title)) {
            title = getString(R.string.summer_rock);
        }
        return title;
    }

    @Override
    public final void onTracksLoaded(Loader<List<Audio>> loader, List<Audio> tracks) {
        // Only id 1 is this fragment's own loader; results from any other id are ignored.
        if (loader.getId() != 1) {
            return;
        }
        super.onTracksLoaded(loader, tracks);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(1, null, this);
	}
	
    @Override
    public Loader<List<Audio>> onCreateLoader(int id, Bundle args) {
        BundleTrackLoader loader;
        if (id != 1) {
            loader = null;
        } else {
			 Log.d(TAG, "KineMixSoundTrackFragment:onCreateLoader id=" + id + 
					", instance=" + this);
            // The loader keeps this fragment to read its activity's assets and strings and to
            // localize titles.
            loader = new BundleTrackLoader(this, activity);
        }
        return loader;
    }
	
	@Override
	public void onDestroy() {
		// Destroying id 1 here stops further deliveries to onLoadFinished once the fragment is
		// gone.
		getLoaderManager().destroyLoader(1);
		super.onDestroy();
	}

    @Override
    public void onLoaderReset(Loader<List<Audio>> loader) {
        if (loader.getId() != 1) {
            return;
        }
        super.onLoaderReset(loader);
    }
}
