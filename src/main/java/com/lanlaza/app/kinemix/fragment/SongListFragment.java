/*
 * Shows device music as one flat list sorted by title, with an initial header row before the first
 * title of each initial. onActivityCreated marks the activity's selected and playing tracks and
 * starts the loader. onLoadFinished resets the list and then streams rows from a pool thread, and
 * onLoaderReset cancels and waits for that task before clearing. Item taps become select or
 * unselect requests, and track callbacks from outside update the adapter's marks.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanlaza.app.common.async.ListItem;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.adapter.AudioListAdapter;
import com.lanlaza.app.kinemix.activity.SoundTrackActivity;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.model.TagValue;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.DeviceUtils;

import java.util.Locale;

public class SongListFragment extends AudioListBaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = SongListFragment.class.getSimpleName();

    /**
     * Loader id for every loader call and switch here; callbacks for any other id do nothing.
     */
    private static final int LOADER_ID_AUDIO = 16;

    private ListView songList;
    View emptyView;
    /**
     * Null until onActivityCreated, so the track callbacks and onStop check for it.
     */
    AudioListAdapter adapter;

    public SongListFragment() {
        super();
    }

    public SongListFragment(String name) {
        super(name);
    }

    /**
     * Callbacks that arrive before the adapter exists are dropped; a null audio clears the
     * selected mark or the playing mark.
     */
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

        // The footer is added only once, and before setAdapter as older ListView versions require.
        // The blank row is 50 dp high, pads the end of the list and cannot be selected.
        if (songList.getFooterViewsCount() == 0) {
            // Empty footer view
            View tmpView = new View(activity);
            tmpView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int)DeviceUtils.dpToPx(getResources(), 50f)
            ));
            songList.addFooterView(tmpView, null, false);
        }
        // The project sound track is marked selected and the current one marked playing before any
        // rows arrive.
        adapter = new AudioListAdapter(activity);
        if (activity instanceof SoundTrackActivity) {
            Audio projectSoundTrack = ((SoundTrackActivity)activity).getProjectSoundTrack();
            if (projectSoundTrack != null) {
                adapter.selectAudio(projectSoundTrack);
            }
            Audio soundTrack = ((SoundTrackActivity)activity).getSoundTrack();
            if (soundTrack != null) {
                adapter.setPlayingAudio(soundTrack);
            }
        }
        songList.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);

        // On first use this builds the loader through onCreateLoader; a loader that already holds
        // data delivers its cursor to onLoadFinished again.
        getLoaderManager().initLoader(LOADER_ID_AUDIO, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_AUDIO:
                final String columns[] = new String[] {
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM
                };

                // Rows qualify by four exact MIME types, one MIME LIKE pattern or two path
                // patterns. The seven ? placeholders take the arguments below in order.
                final String whereStatus = "is_music!=0 AND (" +
                        "( " + MediaStore.Audio.Media.MIME_TYPE + "=? OR " +
                        MediaStore.Audio.Media.MIME_TYPE + "=? OR " +
                        MediaStore.Audio.Media.MIME_TYPE + "=? OR " +
                        MediaStore.Audio.Media.MIME_TYPE + "=? OR " +
                        MediaStore.Audio.Media.MIME_TYPE + " LIKE ? ) OR " +
                        "( " + MediaStore.Audio.Media.DATA + " LIKE ? OR "
                        + MediaStore.Audio.Media.DATA + " LIKE ? )" +
                        ")";

                String sortOrder;
                // Rows are ordered by a rank of the title's first character, then by title.
                // Example outside Korean: Alpha, apple and Bravo rank 1 and sort by collation, 3
                // Days ranks 2, and !Hey ranks 3. The Korean order puts titles that start between
                // the two initial strings first.
                if (DeviceUtils.isLocaleLanguage(activity, Locale.KOREAN)) {
                    sortOrder = "(CASE WHEN substr(title,1,1) BETWEEN "
                            + "\'" + getString(R.string.text_first_initial) + "\'" +
                            " AND " +
                            "\'" + getString(R.string.text_last_initial) + "\'" +
                            " THEN 1 WHEN substr(title,1,1) BETWEEN 'A' AND 'Z' THEN 2 " +
                            "WHEN substr(title,1,1) BETWEEN 'a' AND 'z' THEN 2 " +
                            "WHEN substr(title,1,1) BETWEEN '0' AND '9' THEN 3 " +
                            "ELSE 4 END), title COLLATE LOCALIZED ASC";
                } else {
                    sortOrder = "(CASE WHEN substr(title,1,1) BETWEEN 'A' AND 'Z' THEN 1 " +
                            "WHEN substr(title,1,1) BETWEEN 'a' AND 'z' THEN 1 " +
                            "WHEN substr(title,1,1) BETWEEN '0' AND '9' THEN 2 " +
                            "ELSE 3 END), title COLLATE LOCALIZED ASC";
                }

                return new CursorLoader(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                        whereStatus, new String[] {
                        "audio/mpeg",
                        "audio/x-mpeg-3",
                        "audio/mpeg3",
                        "audio/mp4",
                        "audio/aac%",
                        "%.aac",
                        "%.mp3"
                }, sortOrder);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_soundtrack_list_song, null);
        songList = AppUtils.findViewCached(root, R.id.listview);

        songList.setOnItemClickListener(this);

        emptyView = AppUtils.findViewCached(root, R.id.empty);

        return root;
    }

    @Override
    public void onDestroy() {
        // Destroying the loader stops loadTask through onLoaderReset before the cursor is closed.
        getLoaderManager().destroyLoader(LOADER_ID_AUDIO);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come back as TagValue and are ignored. Tapping the selected track sends an
        // unselect, and any other track sends a select.
        ListItem item = (ListItem) parent.getItemAtPosition(position);
        if (item instanceof Audio) {
            Audio audio = (Audio)item;
            if (audio != null && !audio.equals(adapter.getSelectedAudio())) {
                sendSelect(audio);
            } else {
                sendUnselect(audio);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ID_AUDIO:
                // Rows are built on a pool thread and each header or track is published
                // separately, so the list fills while loading. lastInitial holds the previous
                // initial. A new or redelivered cursor replaces the rows as on a reset
                // and is read from its start.
                onLoaderReset(loader);
                cursor.moveToPosition(-1);
                loadTask = new AsyncTask<Void, ListItem, Void>() {
                    @Override
                    protected synchronized Void doInBackground(Void... params) {
                        // With the titles above, the rows come out as A, Alpha, apple, B, Bravo,
                        // #, 3 Days, !Hey. getInitial folds case and maps both digits and symbols
                        // to '#', so one header covers the last two titles.
                        String lastInitial = null;
                        Audio item;
                        // On cancel, the loop stops before it touches the cursor again.
                        while (!isCancelled() && cursor.moveToNext()) {

                            item = new Audio("song", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            item.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                            item.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                            item.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                            item.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));

                            // The album art URI is the album art base with the album id appended;
                            // for example, id 12 makes it end in /12.
                            Uri albumUri = Uri.parse("content://media/external/audio/albumart");
                            Uri uri = ContentUris.withAppendedId(albumUri, cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                            item.setThumb(uri.toString());

                            // Insert a header whenever the initial changes
                            String focus = getInitial(item.getTitle());
                            // A null title gets the '#' header, because getInitial returns '#' for
                            // it.
                            if (!focus.equals(lastInitial)) {
                                publishProgress(new TagValue(focus));
                                lastInitial = focus;
                            }
                            // Each track is published after its header, so the adapter receives
                            // rows already in display order.
                            publishProgress(item);
                        }
                        // The cursor stays open, as the loader owns it.
                        return null;
                    }

                    @Override
                    protected final void onProgressUpdate(ListItem... values) {
                        // Each publishProgress call carries exactly one item. A cancelled task's
                        // pending items are dropped.
                        if (!isCancelled()) adapter.add(values[0]);
                    }

                    @Override
                    protected final void onPostExecute(Void aVoid) {
                        if (!isCancelled()) {
                            adapter.notifyDataSetChanged();
                        }
                        // The empty view fades in only when no row was added, because even a
                        // single track adds a header and a row.
                        if (adapter.getCount() <= 0) {
                            AppUtils.fadeIn(emptyView);
                        }
                    }
                };
                // The thread pool keeps this load from queuing behind other AsyncTasks on the
                // serial executor.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_ID_AUDIO:
                // The loader closes or replaces the cursor next. doInBackground holds its task
                // while it reads, so this waits until the cancelled task lets go of the cursor.
                if (loadTask != null) {
                    loadTask.cancel(true);
                    synchronized (loadTask) {
                    }
                }
                // The rows go, and the empty view hides until the next load ends.
                adapter.clear();
                emptyView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            // Only the playing mark is cleared on stop; the selected mark stays.
            adapter.setPlayingAudio(null);
        }
        super.onStop();
    }
}
