/*
 * Lists the device's music from MediaStore as expandable groups, one per album, and marks the
 * selected track and the previewing track. onActivityCreated builds the adapter, takes both marks
 * from SoundTrackActivity when that is the host, and starts loader 64. onLoadFinished clears old
 * groups through onLoaderReset and starts an AsyncTask that walks the cursor, inserts initial
 * headers and hands each finished album group to the adapter on the main thread. loadTask is
 * shared by that task, onLoaderReset and onDestroy, and reset waits on the task's monitor before
 * the cursor is let go. Taps on a track send select or unselect, and the onTrack callbacks move
 * the marks.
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
import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.activity.SoundTrackActivity;
import com.lanlaza.app.kinemix.adapter.AudioExpandableListAdapter;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.model.TagValue;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SoundTrackLibraryFragment extends AudioListBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnChildClickListener {
    private static final String TAG = SoundTrackLibraryFragment.class.getSimpleName();

    private ExpandableListView listView;
    View emptyView;

    AudioExpandableListAdapter adapter;

    /**
     * Android re-creates fragments through this public no-argument constructor.
     */
    public SoundTrackLibraryFragment() {
    }

    /**
     * The title is passed to AudioListBaseFragment.
     */
    public SoundTrackLibraryFragment(String title) {
        super(title);
    }

    /**
     * These four callbacks do nothing until onActivityCreated has created the adapter.
     */
    @Override
    public final void onTrackSelected(Audio audio) {
        if(adapter != null) {
            adapter.selectAudio(audio);
        }
    }

    @Override
    public final void onTrackPlay(Audio audio) {
        if(adapter != null) {
            adapter.setPlayingAudio(audio);
        }
    }

    @Override
    public final void onTrackUnselected() {
        if(adapter != null) {
            adapter.selectAudio((Audio) null);
        }
    }

    @Override
    public final void onTrackStop() {
        if(adapter != null) {
            adapter.setPlayingAudio(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adds a blank, non-selectable spacer as tall as gallery_tab_height at the end of the
        // list. It is added only when the list has no footer, so repeated calls do not stack
        // spacers.
        if(listView.getFooterViewsCount() == 0) {
            View footer = new View(activity);
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.gallery_tab_height)));
            listView.addFooterView(footer, null, false);
        }

        adapter = new AudioExpandableListAdapter(activity);
        adapter.enableTitles();
        // Only a SoundTrackActivity host supplies the marks. Its project soundtrack becomes the
        // selection and its current soundtrack the playing track, and a null value leaves that
        // mark unset.
        if(activity instanceof SoundTrackActivity) {
            Audio projectSoundTrack = ((SoundTrackActivity) activity).getProjectSoundTrack();
            if(projectSoundTrack != null) {
                adapter.selectAudio(projectSoundTrack);
            }
            Audio previewSoundTrack = ((SoundTrackActivity) activity).getSoundTrack();
            if(previewSoundTrack != null) {
                adapter.setPlayingAudio(previewSoundTrack);
            }
        }
        listView.setAdapter(adapter);

        // Stays hidden until a load finishes with no groups.
        emptyView.setVisibility(View.GONE);
        // initLoader reuses an existing loader 64 and its cursor if there is one, and delivers
        // that cursor to onLoadFinished again.
        getLoaderManager().initLoader(64, null, this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ListItem item = adapter.getChildItem(groupPosition, childPosition);
        Log.d(TAG, "SoundTrackLibraryAlbumFragment:onChildClick " + item);

        // Headers (TagValue) and any other child that is not an Audio are ignored. Tapping the
        // track that is already selected sends unselect, and tapping any other track sends select.
        if(item instanceof Audio) {
            Audio audio = (Audio) item;

            if(audio != null && !audio.equals(adapter.getSelectedAudio())) {
                sendSelect(audio);
            } else {
                sendUnselect(audio);
            }
        }

        // Returning true marks the click as handled for every child, headers included.
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case 64:
                // Artist, title, path, length, album id and album name, the columns doInBackground
                // reads.
                final String[] projection = {
                        MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AudioColumns.TITLE,
                        MediaStore.Audio.AudioColumns.DATA,
                        MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.ALBUM_ID,
                        MediaStore.Audio.AudioColumns.ALBUM
                };

                // Seven arguments, in order, for the seven placeholders below: four exact MIME
                // types, one MIME LIKE pattern and two path LIKE patterns.
                final String[] selectionArgs = {
                        "audio/mpeg",       //mp3
                        "audio/x-mpeg-3",   //mp3
                        "audio/mpeg3",      //mp3
                        "audio/mp4",        //aac
                        "audio/aac%",       //aac
                        "%.aac",
                        "%.mp3"
                };

                // A row passes by MIME type or by the file extension in DATA; is_music!=0 is added
                // with AND in the loader.
                String mimeTypes = "(( " + MediaStore.Audio.AudioColumns.MIME_TYPE + "=? OR " + MediaStore.Audio.AudioColumns.MIME_TYPE + "=? OR " + MediaStore.Audio.AudioColumns.MIME_TYPE + "=? OR " +
                        MediaStore.Audio.AudioColumns.MIME_TYPE + "=? OR " + MediaStore.Audio.AudioColumns.MIME_TYPE + " LIKE ? ) " +
                        "OR ( " + MediaStore.Audio.AudioColumns.DATA + " LIKE ? OR " + MediaStore.Audio.AudioColumns.DATA + " LIKE ? ))";

                // Albums are grouped by their first character (local initials first for Korean), then sorted by name
                String sortOrder = null;
                // Ranks in Korean: the range between the two initial strings is 1, A-Z and a-z are
                // 2, digits are 3 and the rest is 4. The other branch drops the first rank. Ties
                // go to the localized collation on album, which keeps each album's rows together
                // for the grouping loop.
                if(DeviceUtils.isLocaleLanguage(activity, Locale.KOREAN)) {
                    sortOrder = "(CASE WHEN substr(album,1,1) BETWEEN '" + getString(R.string.text_first_initial) + "' AND '" + getString(R.string.text_last_initial) + "' THEN 1 " +
                            "WHEN substr(album,1,1) BETWEEN 'A' AND 'Z' THEN 2 " +
                            "WHEN substr(album,1,1) BETWEEN 'a' AND 'z' THEN 2 " +
                            "WHEN substr(album,1,1) BETWEEN '0' AND '9' THEN 3 " +
                            "ELSE 4 END), " +
                            "album COLLATE LOCALIZED ASC";
                } else {
                    sortOrder = "(CASE WHEN substr(album,1,1) BETWEEN 'A' AND 'Z' THEN 1 " +
                            "WHEN substr(album,1,1) BETWEEN 'a' AND 'z' THEN 1 " +
                            "WHEN substr(album,1,1) BETWEEN '0' AND '9' THEN 2 " +
                            "ELSE 3 END), " +
                            "album COLLATE LOCALIZED ASC";
                }

                // Only the external volume is queried.
                loader = new CursorLoader(activity,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        "is_music!=0 AND " + mimeTypes,
                        selectionArgs,
                        sortOrder);
                break;
        }

        // Any other id returns null.
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_soundtrack_list_expandable, null);
        listView = AppUtils.findViewCached(view, R.id.listview);
        listView.setOnChildClickListener(this);
        emptyView = AppUtils.findViewCached(view, R.id.empty);
        return view;
    }

    @Override
    public void onDestroy() {
        // Dropping the loader stops the grouping task through onLoaderReset before the cursor is
        // closed, so its loop stops and publishes no further groups.
        getLoaderManager().destroyLoader(64);
        // cancel(true) also interrupts the task if it is still running. Clearing the field leaves
        // no stale task for onLoaderReset.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        switch (loader.getId()) {
            case 64:
                // A new or redelivered cursor replaces the groups as on a reset and is read from
                // its start.
                onLoaderReset(loader);
                cursor.moveToPosition(-1);
                // Grouping runs off the main thread. onProgressUpdate hands each filled group to
                // the adapter on the main thread.
                loadTask = new AsyncTask<Void, List<ListItem>, Void>() {
                    @Override
                    protected final synchronized Void doInBackground(Void... params) {
                        // lastAlbum and lastInitial hold the album and the header of the previous
                        // group, so the loop can tell where a group or a header begins.
                        String path;
                        String lastAlbum = null;
                        String lastInitial = null;
                        String title = null;

                        List<ListItem> albums = null;

                        // Stops on cancel before it touches the cursor again.
                        while(!isCancelled() && cursor.moveToNext()) {
                            // Each row becomes an Audio. Its thumbnail is the album-art content
                            // URI with the row's ALBUM_ID appended.
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            Audio audio = new Audio("album", path);
                            audio.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                            audio.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                            title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            audio.setTitle(title);
                            audio.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                            audio.setThumb(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))).toString());

                            // A new album starts a new group; a new initial adds a header item to it
                            if (audio.getAlbum() != null && !audio.getAlbum().equals(lastAlbum)) {
                                // Rows are sorted by album, so each album's rows arrive together
                                // and form one group. The previous group is filled, so it is
                                // published now and no longer changed.
                                if(albums != null) publishProgress(albums);
                                // Example: albums Abbey, Another and Blue in sort order give three
                                // groups. When getInitial returns the same value for Another as
                                // for Abbey, the Another group gets no TagValue header.
                                albums = new ArrayList<ListItem>();
                                String initial = getInitial(audio.getAlbum());
                                if(!initial.equals(lastInitial)) {
                                    albums.add(new TagValue(initial));
                                    lastInitial = initial;
                                }
                                lastAlbum = audio.getAlbum();
                            }

                            // A row with a null album joins the current group. If no group exists
                            // yet, the row is dropped.
                            if(albums != null) {
                                albums.add(audio);
                            }
                        }
                        // The last group; the cursor stays open, as the loader owns it.
                        if(albums != null) publishProgress(albums);
                        return null;
                    }

                    // Each publishProgress call carries one group, so items[0] is the whole group.
                    @SuppressWarnings("unchecked")
                    @Override
                    protected final void onProgressUpdate(List<ListItem>... items) {
                        // A cancelled task's pending groups are dropped.
                        if(!isCancelled()) adapter.addGroup(items[0]);
                    }

                    @Override
                    protected final void onPostExecute(Void result) {
                        if(!isCancelled()) {
                            adapter.notifyDataSetChanged();
                        }
                        if( adapter.getGroupCount() <= 0) {
                            AppUtils.fadeIn(emptyView);
                        }
                    }
                };
                // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks rather than
                // queuing it behind them on the serial default executor.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 64:
                // The loader closes or replaces the cursor next. doInBackground holds its task
                // while it reads, so this waits until the cancelled task lets go of the cursor.
                if (loadTask != null) {
                    loadTask.cancel(true);
                    // The main thread blocks here only until the current row is handled, because
                    // the loop checks isCancelled before it reads each row.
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
        // Leaving the screen clears the playing mark; the selection stays.
        if(adapter != null) {
            adapter.setPlayingAudio(null);
        }
        super.onStop();
    }
}
