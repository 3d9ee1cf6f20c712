/*
 * Toggles a video's selection in GalleryActivity when its thumbnail is tapped, and redraws the
 * grid only when the add or remove call reports a change.
 */
package com.lanlaza.app.kinemix.adapter;

import android.view.View;
import android.widget.ImageView;

import com.lanlaza.app.kinemix.activity.GalleryActivity;
import com.lanlaza.app.kinemix.manager.AsyncDrawable;
import com.lanlaza.app.kinemix.model.Video;

final class VideoClickListener implements View.OnClickListener {
	private final Video video;
	private final ImageView thumbView;

    private VideoListAdapter adapter;
	VideoClickListener(VideoListAdapter adapter, Video video, ImageView thumbView) {
        this.adapter = adapter;
		this.video = video;
		this.thumbView = thumbView;
	}

	@Override
	public final void onClick(View view) {
		// Taps are ignored for unsupported videos and while the thumbnail is still an
		// AsyncDrawable, i.e. still loading.
		if (video.isSupportable() && !(thumbView.getDrawable() instanceof AsyncDrawable)) {
			// Outside a GalleryActivity there is no selection to change, so nothing happens.
			if (adapter.getContext() instanceof GalleryActivity) {
				GalleryActivity activity = (GalleryActivity)adapter.getContext();
				boolean updated = false;
				if (activity.isSelected(video))
					updated = activity.removeVideo(video);
				else
					updated = activity.addVideo(video);
				if (updated)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
