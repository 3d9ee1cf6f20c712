/*
 * Opens PreviewActivity for a supported video whose thumbnail has finished loading, passing the
 * thumbnail's on-screen rectangle and the video as extras. Before the launch it registers a
 * PreviewCallback with PreviewActivity, so the preview result can fade or restore this grid cell.
 */
package com.lanlaza.app.kinemix.adapter;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaza.app.kinemix.activity.DialogCallback;
import com.lanlaza.app.kinemix.activity.PreviewActivity;
import com.lanlaza.app.kinemix.manager.AsyncDrawable;
import com.lanlaza.app.kinemix.model.Video;

final class VideoPreviewClickListener implements View.OnClickListener {
	private final Video video;
	private final ImageView thumbView;
	private final View container;
	private final TextView titleView;

    private VideoListAdapter adapter;
	VideoPreviewClickListener(VideoListAdapter adapter, Video video, ImageView thumbView, View container, TextView titleView) {
        this.adapter = adapter;
		this.video = video;
		this.thumbView = thumbView;
		this.container = container;
		this.titleView = titleView;
    }

	@Override
	public final void onClick(View view) {
		// Same guard as selection: unsupported videos and thumbnails still showing an
		// AsyncDrawable are ignored.
		if (video.isSupportable() && !(thumbView.getDrawable() instanceof AsyncDrawable)) {
			Rect rect = new Rect();
			// Fills rect with the visible part of the thumbnail in screen coordinates.
			thumbView.getGlobalVisibleRect(rect);

			DialogCallback callback = new PreviewCallback(container, titleView);
			// Registered before startActivity, so the callback is already in place when the
			// preview starts.
			PreviewActivity.addFragment(callback);

			Intent intent = new Intent(adapter.getContext(), PreviewActivity.class);
			intent.putExtra("thumbRect", rect);
			intent.putExtra("item", video);
			adapter.getContext().startActivity(intent);
		}
	}
}
