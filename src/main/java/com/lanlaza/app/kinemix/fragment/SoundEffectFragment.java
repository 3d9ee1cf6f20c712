/*
 * Lists the sound effects bundled in the app's assets, mirroring the bundled-track fragment with
 * loader id 2 and SoundEffectLoader. onActivityCreated starts the loader after the base class has
 * built the adapter, and only id 2 results are passed on to fill the list. onDestroy destroys the
 * loader before the base class cancels any fill task.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.widget.AdapterView;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.model.Audio;

import java.util.List;

public class SoundEffectFragment extends AudioListFragment implements LoaderCallbacks<List<Audio>>, AdapterView.OnItemClickListener {
    static final String TAG = SoundEffectFragment.class.getSimpleName();

    public SoundEffectFragment() {
    }

    public SoundEffectFragment(String name) {
        super(name);
    }

    @Override
    public final void onTracksLoaded(Loader<List<Audio>> loader, List<Audio> effects) {
        // Id 2 is this fragment's loader; other ids are ignored so results meant for another
        // loader are not listed here.
        if (loader.getId() != 2) {
            return;
        }
        super.onTracksLoaded(loader, effects);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(2, null, this);
	}
	
    @Override
    public Loader<List<Audio>> onCreateLoader(int id, Bundle args) {
        SoundEffectLoader loader;
        if (id != 2) {
            loader = null;
        } else {
			Log.d(TAG, "KineMixSoundEffectFragment:onCreateLoader id=" + id + 
					", instance=" + this);
            loader = new SoundEffectLoader(this, activity);
        }
        return loader;
    }
	
	@Override
	public void onDestroy() {
		getLoaderManager().destroyLoader(2);
		super.onDestroy();
	}

    @Override
    public void onLoaderReset(Loader<List<Audio>> loader) {
        if (loader.getId() != 2) {
            return;
        }
        super.onLoaderReset(loader);
    }
}
