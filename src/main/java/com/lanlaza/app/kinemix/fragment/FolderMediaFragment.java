/*
 * Shows the videos of one folder, passed as the item argument, in a grid. Loading waits until the
 * fragment becomes visible to the user: setUserVisibleHint loads at once when the view exists, or
 * else sets pendingLoad, which onViewCreated clears by loading. While the view exists, a local
 * receiver listens for gallery select and unselect broadcasts and redraws the grid, so selection
 * marks follow changes made elsewhere.
 */
package com.lanlaza.app.kinemix.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.adapter.VideoListAdapter;
import com.lanlaza.app.kinemix.model.Folder;
import com.lanlaza.app.kinemix.util.AppUtils;

public class FolderMediaFragment extends CallbackFragment {
    private static final String TAG = FolderMediaFragment.class
            .getSimpleName();

    private Folder folder;
    /**
     * Package-visible so MediaSelectReceiver can redraw through it; null until onViewCreated.
     */
    VideoListAdapter adapter;

    private GridView gridView;
    private ProgressBar progressBar;
    private boolean pendingLoad;

    /**
     * Replaces the grid's contents with the folder's current media; clearing first keeps repeated
     * visits from duplicating entries. The single notify is what redraws, since notify-on-change
     * is turned off.
     */
    private void loadMediaList() {
        adapter.clear();
        adapter.addAll(folder.getMedias());
        adapter.notifyDataSetChanged();
        Log.d(TAG, "-loadMediaList");
    }

    private MediaSelectReceiver mediaSelectReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            folder = getArguments().getParcelable("item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The receiver registered in onViewCreated is dropped together with the view.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mediaSelectReceiver);
        AppUtils.fadeOut(progressBar);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        gridView = AppUtils.findViewCached(view, R.id.gridview);
        progressBar = AppUtils.findViewCached(view, R.id.progress);
        adapter = new VideoListAdapter(getActivity());
        adapter.setNotifyOnChange(false);
        adapter.setGridView(gridView);
        gridView.setAdapter(adapter);
        mediaSelectReceiver = new MediaSelectReceiver(this);
        IntentFilter f = new IntentFilter();
        f.addAction("com.lanlaza.app.kinemix.ACTION_GALLERY_MEDIA_SELECT");
        f.addAction("com.lanlaza.app.kinemix.ACTION_GALLERY_MEDIA_UNSELECT");
        LocalBroadcastManager.getInstance(activity).registerReceiver(mediaSelectReceiver, f);
        // A load requested while the view did not exist yet runs now
        if (pendingLoad) {
            pendingLoad = false;
            loadMediaList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden does nothing; only becoming visible loads.
        if (isVisibleToUser) {
            if (getView() == null) {
                pendingLoad = true;
            } else {
                loadMediaList();
            }
        }
    }
}
