/*
 * Connects a cell's thumbnail load to its progress bar, fading it in on start and out on
 * completion.
 */
package com.lanlaza.app.kinemix.adapter;

import android.graphics.Bitmap;
import android.widget.ProgressBar;

import com.lanlaza.app.kinemix.manager.ThumbnailCallback;
import com.lanlaza.app.kinemix.model.Video;
import com.lanlaza.app.kinemix.util.AppUtils;

final class VideoThumbnailCallback extends ThumbnailCallback {
	private final ProgressBar progressBar;
	private final Video video;

    private VideoListAdapter adapter;
	VideoThumbnailCallback(VideoListAdapter adapter, ProgressBar progressBar, Video video) {
        this.adapter = adapter;
		this.progressBar = progressBar;
		this.video = video;
	}

	@Override
	public final void onStart() {
		AppUtils.fadeIn(progressBar);
	}

	@Override
	public final void onLoaded(String path, Bitmap bitmap) {
		AppUtils.fadeOut(progressBar);
		// A null bitmap marks the video unsupported and redraws the grid; the isSupportable check
		// means only the first failure flips the flag and triggers the redraw.
		if (bitmap == null) {
			if (video.isSupportable()) {
				video.setSupportable(false);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
