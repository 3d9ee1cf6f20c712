/*
 * Feeds a loaded track list into the owning AudioListFragment's adapter one Audio at a time. The
 * background loop passes each item to publishProgress, and AsyncTask hands it to onProgressUpdate
 * on the main thread, where it is added. A finished, uncancelled run refreshes the adapter and
 * clears the fragment's loadTask.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.AsyncTask;

import com.lanlaza.app.kinemix.model.Audio;

import java.util.Iterator;
import java.util.List;

final class AudioAddTask extends AsyncTask {
    private AudioListFragment fragment;
    private final List tracks;

    AudioAddTask(AudioListFragment audioListFragment, List items) {
        fragment = audioListFragment;
        tracks = items;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Iterator iterator = tracks.iterator();
        while (iterator.hasNext()) {
            if (isCancelled()) {
                break;
            }
            publishProgress(new Audio[]{(Audio) iterator.next()});
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        if (!isCancelled()) {
            fragment.adapter.notifyDataSetChanged();
        }
        fragment.loadTask = null;
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        fragment.adapter.add(((Audio[]) values)[0]);
    }
}
