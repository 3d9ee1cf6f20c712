/*
 * Shows device music as an expandable list with one group per artist, and an initial header in a
 * group whenever the initial changes. onActivityCreated builds the adapter, marks the activity's
 * selected and playing tracks, and starts a CursorLoader from onCreateLoader. onLoadFinished reads
 * the sorted cursor on a pool thread into groups and hands each group to the adapter on the UI
 * thread. onLoaderReset cancels and waits for that task, then clears the rows, and onLoadFinished
 * calls it first, so this order holds for each cursor. Child taps become select or unselect
 * requests, and track callbacks from outside update the adapter's marks.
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
import android.widget.ExpandableListView;

import com.lanlaza.app.common.async.ListItem;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.adapter.AudioExpandableListAdapter;
import com.lanlaza.app.kinemix.activity.SoundTrackActivity;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.model.TagValue;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArtistListFragment extends AudioListBaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        ExpandableListView.OnChildClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = ArtistListFragment.class.getSimpleName();

    /**
     * Loader id for every initLoader, destroyLoader and switch in this class; onLoadFinished and
     * onLoaderReset do nothing for any other id.
     */
    private static final int LOADER_ID_AUDIO_ARTIST = 32;

    private ExpandableListView listView;
    /**
     * Hidden at start and on each reset, and faded in only when a finished load leaves no groups.
     */
    View emptyView;
    /**
     * Created in onActivityCreated, so it is null before that; the track callbacks and onStop
     * check for this.
     */
    AudioExpandableListAdapter adapter;

    public ArtistListFragment() {
        super();
    }

    public ArtistListFragment(String name) {
        super(name);
    }

    /**
     * Callbacks that arrive before onActivityCreated has built the adapter are dropped; a null
     * audio clears the selected mark.
     */
    @Override
    public final void onTrackSelected(Audio audio) {
        if (adapter != null) {
            adapter.selectAudio(audio);
        }
    }

    /**
     * Sets the playing mark; onTrackStop and onStop clear it by passing null.
     */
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

        // The footer is added only once, so running this again on the same view does not stack
        // blank rows. It goes in before setAdapter, which older ListView versions require, and the
        // false flag keeps it from being selectable.
        if (listView.getFooterViewsCount() == 0) {
            // Empty footer view
            View tmpView = new View(activity);
            tmpView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.gallery_tab_height)));
            listView.addFooterView(tmpView, null, false);
        }

        // A fresh adapter is made on each call; the selected and playing marks are set before any
        // rows exist, so they apply as rows arrive.
        adapter = new AudioExpandableListAdapter(activity);
        if (activity instanceof SoundTrackActivity) {
            Audio projectSoundTrack = ((SoundTrackActivity) activity).getProjectSoundTrack();
            if (projectSoundTrack != null) {
                adapter.selectAudio(projectSoundTrack);
            }
            Audio soundTrack = ((SoundTrackActivity) activity).getSoundTrack();
            if (soundTrack != null) {
                adapter.setPlayingAudio(soundTrack);
            }
        }
        listView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);

        // On first use this builds the loader through onCreateLoader; if a loader with this id
        // already holds data, its cursor is delivered to onLoadFinished again.
        getLoaderManager().initLoader(LOADER_ID_AUDIO_ARTIST, null, this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child positions include the header row, so child 0 of a group may be a TagValue, and
        // only Audio rows react. Tapping the already selected track sends an unselect and any
        // other track sends a select. Returning true marks the click as handled.
        ListItem item = adapter.getChildItem(groupPosition, childPosition);
        if (item instanceof Audio) {
            Audio audio = (Audio)item;
            if (audio != null && !audio.equals(adapter.getSelectedAudio())) {
                sendSelect(audio);
            } else {
                sendUnselect(audio);
            }
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_AUDIO_ARTIST:
                // doInBackground reads exactly these columns, looking each one up by name.
                final String columns[] = new String[] {
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM
                };

                // Music rows qualify by MIME type (four exact types or one LIKE pattern) or by one
                // of two file path patterns. The seven ? placeholders take the selection arguments
                // below in order, so both lists must change together.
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
                // Each row is ranked by the first character of its artist, then sorted by artist
                // within the rank, so letters come before digits and digits before anything else.
                // Example outside Korean: Blur and abba rank 1, 2Pac ranks 2 and !!! ranks 3,
                // giving abba, Blur, 2Pac, !!!. getInitial maps both digits and symbols to '#', so
                // ranks 2 and 3 sit next to each other. The Korean order puts artists that start
                // between the two initial strings first.
                if (DeviceUtils.isLocaleLanguage(activity, Locale.KOREAN)) {
                    sortOrder = "(CASE WHEN substr(artist,1,1) BETWEEN " +
                            "'" + getString(R.string.text_first_initial) + "'" +
                            " AND " +
                            "'" + getString(R.string.text_last_initial) + "'" +
                            " THEN 1 WHEN substr(artist,1,1) BETWEEN 'A' AND 'Z' THEN 2 " +
                            "WHEN substr(artist,1,1) BETWEEN 'a' AND 'z' THEN 2 " +
                            "WHEN substr(artist,1,1) BETWEEN '0' AND '9' THEN 3 " +
                            "ELSE 4 END), artist COLLATE LOCALIZED ASC";
                } else {
                    sortOrder = "(CASE WHEN substr(artist,1,1) BETWEEN 'A' AND 'Z' THEN 1 " +
                            "WHEN substr(artist,1,1) BETWEEN 'a' AND 'z' THEN 1 " +
                            "WHEN substr(artist,1,1) BETWEEN '0' AND '9' THEN 2 " +
                            "ELSE 3 END), artist COLLATE LOCALIZED ASC";
                }

                // The query runs against external storage; each row's album id becomes its album
                // art URI later, in doInBackground.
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

        View root = inflater.inflate(R.layout.fragment_soundtrack_list_expandable, null);
        listView = AppUtils.findViewCached(root, R.id.listview);

        listView.setOnChildClickListener(this);

        emptyView = AppUtils.findViewCached(root, R.id.empty);

        return root;
    }

    @Override
    public void onDestroy() {
        // Destroying the loader stops loadTask through onLoaderReset before the cursor is closed.
        getLoaderManager().destroyLoader(LOADER_ID_AUDIO_ARTIST);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ID_AUDIO_ARTIST:
                // A new or redelivered cursor replaces the groups as on a reset and is read from
                // its start.
                onLoaderReset(loader);
                cursor.moveToPosition(-1);
                // The cursor is read on a pool thread. Each filled group list is handed to the UI
                // thread through publishProgress.
                loadTask = new AsyncTask<Void, List<ListItem>, Void>() {
                    @Override
                    protected synchronized Void doInBackground(Void... params) {
                        // lastInitial and lastArtist compare each row with the one before it, and
                        // group is the list being filled. Trace over Abba, Abba, Beck, Blur: Abba
                        // opens [A, Abba, Abba]. Beck publishes that group and opens [B, Beck].
                        // Blur publishes it and opens [Blur] with no header, since B is still
                        // lastInitial. The last group is published after the loop.
                        String lastInitial = null;
                        String lastArtist = null;
                        List<ListItem> group = null;
                        // On cancel, the loop stops before it touches the cursor again.
                        while (!isCancelled() && cursor.moveToNext()) {
                            Audio item = new Audio("artist", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            item.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                            item.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                            item.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                            item.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));

                            Uri albumUri = Uri.parse("content://media/external/audio/albumart");
                            // The album id is appended as the last path segment of the album art
                            // base URI; for example, album id 12 gives a URI ending in /12.
                            Uri uri = ContentUris.withAppendedId(albumUri, cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                            item.setThumb(uri.toString());
                            // A new artist starts a new group
                            if (item.getArtist() != null && !item.getArtist().equals(lastArtist)) {
                                // The previous group is filled, so it is published now and no
                                // longer changed.
                                if (group != null) publishProgress(group);
                                group = new ArrayList<>();
                                // Artist names are compared exactly, so abba and Abba form
                                // separate groups, and only the first of the two gets the A
                                // header.
                                String focus = getInitial(item.getArtist());
                                // lastInitial is carried across groups, so only the
                                // first artist of each initial gets a header.
                                if (!focus.equals(lastInitial)) {
                                    group.add(new TagValue(focus));
                                    lastInitial = focus;
                                }
                                lastArtist = item.getArtist();
                            }
                            // A row with a null artist never opens a group. It joins the current
                            // artist's group, or it is dropped if no group has started yet.
                            if (group != null) {
                                group.add(item);
                            }
                        }
                        // The last group; the cursor stays open, as the loader owns it.
                        if (group != null) publishProgress(group);
                        return null;
                    }

                    // The warning is unchecked because publishProgress takes generic List varargs.
                    @SuppressWarnings("unchecked")
                    @Override
                    protected final void onProgressUpdate(List<ListItem>... values) {
                        // Each publishProgress call carries exactly one group. A cancelled task's
                        // pending groups are dropped.
                        if (!isCancelled()) adapter.addGroup(values[0]);
                    }

                    @Override
                    protected final void onPostExecute(Void aVoid) {
                        // The adapter is refreshed once more after the last group. The empty view
                        // fades in when no group was added, for example when no row matched the
                        // query.
                        if (!isCancelled()) {
                            adapter.notifyDataSetChanged();
                        }
                        if (adapter.getGroupCount() <= 0) {
                            AppUtils.fadeIn(emptyView);
                        }
                    }
                };
                // The thread pool keeps this load from queuing behind other AsyncTasks on the
                // default serial executor.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_ID_AUDIO_ARTIST:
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
        // Only the playing mark is cleared when the fragment stops; the selected mark stays.
        if (adapter != null) {
            adapter.setPlayingAudio(null);
        }
        super.onStop();
    }
}
