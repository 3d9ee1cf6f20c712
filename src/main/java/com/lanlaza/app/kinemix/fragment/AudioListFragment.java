/*
 * Shows a list of Audio items and keeps their selected and playing marks in step with the app-wide
 * sound-track broadcasts. Subclasses start a loader, and its result arrives through onLoadFinished
 * and onTracksLoaded, which clears the adapter and streams the items in with AudioAddTask. Row
 * taps are not applied directly: they go out as select or unselect broadcasts, and the receiver
 * set up by the base class calls back into onTrackSelected or onTrackUnselected to update the
 * adapter.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.adapter.AudioListAdapter;
import com.lanlaza.app.kinemix.activity.SoundTrackActivity;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.util.List;

public class AudioListFragment extends BaseSoundTrackFragment implements LoaderCallbacks<List<Audio>>, AdapterView.OnItemClickListener {
    private static final String TAG = AudioListFragment.class.getSimpleName();
	private ListView listView;
	/**
	 * Running fill task. It is cancelled in onDestroy so no rows are added to a destroyed
	 * fragment, and the task clears it itself when it finishes.
	 */
	protected AsyncTask<Void, Audio, Void> loadTask;
	/**
	 * Null until onActivityCreated builds it, which is why each track callback and onStop check it
	 * first.
	 */
	protected AudioListAdapter adapter;

    public AudioListFragment() {
    }

    public AudioListFragment(String name) {
        super(name);
    }

    public void onTracksLoaded(Loader<List<Audio>> loader, List<Audio> tracks) {
        // The loader delivers the whole list again after each restart, so the rows start over.
        adapter.clear();
        loadTask = new AudioAddTask(this, tracks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

    @Override
    public final void onTrackSelected(Audio audio) {
        if (adapter != null) {
            adapter.selectAudio(audio);
        }
    }

    @Override
    public final void onTrackPlay(Audio audio) {
        if (adapter != null) {
            adapter.setPlayingAudio(audio);
        }
    }

    @Override
    public final void onTrackUnselected() {
        if (adapter != null) {
            adapter.selectAudio(null);
        }
    }

    @Override
    public final void onTrackStop() {
        if (adapter != null) {
            adapter.setPlayingAudio(null);
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Adds a blank, unselectable spacer the height of the gallery tabs so the last row can
		// scroll clear of them. It is added only once per list view, and before setAdapter.
		if (listView.getFooterViewsCount() == 0) {
			View footer = new View(activity);
			int h = getResources().getDimensionPixelSize(R.dimen.gallery_tab_height);
			footer.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
			listView.addFooterView(footer, null, false);
		}
		adapter = new AudioListAdapter(activity);
		// The list starts with the activity's project track marked selected and its current
		// preview track marked playing.
		if (activity instanceof SoundTrackActivity) {
			Audio projectAudio = ((SoundTrackActivity) activity).getProjectSoundTrack();
			if (projectAudio != null) {
				adapter.selectAudio(projectAudio);
			}
			Audio previewAudio = ((SoundTrackActivity) activity).getSoundTrack();
			if (previewAudio != null) {
				adapter.setPlayingAudio(previewAudio);
			}
		}
		listView.setAdapter(adapter);
	}

    @Override
	public Loader<List<Audio>> onCreateLoader(int id, Bundle args) {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_soundtrack_bundle, null);
		listView = AppUtils.findViewCached(result, R.id.listview);
		listView.setOnItemClickListener(this);
		return result;
	}
	
	@Override
	public void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Audio audio = (Audio) parent.getItemAtPosition(position);
		// Tapping the already selected track, or a position with no item, sends unselect; any
		// other track is sent as the new selection.
		if (audio == null || audio.equals(adapter.getSelectedAudio())) {
			sendUnselect(audio);
		} else {
			sendSelect(audio);
		}
	}

	@Override
	public void onLoadFinished(Loader<List<Audio>> loader, List<Audio> data) {
		onTracksLoaded(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<List<Audio>> loader) {
	}

	@Override
	public void onStop() {
		if (adapter != null) {
			adapter.setPlayingAudio(null);
		}
		super.onStop();
	}
}
