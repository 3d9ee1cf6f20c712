/*
 * Binds Video items to grid cells: thumbnail loading with a progress bar, duration, a selection
 * mark taken from GalleryActivity, a preview button for supported videos, and a status badge for
 * unsupported videos or ones whose media info does not match the current selection.
 * VideoThumbnailCallback can flip a video to unsupported and ask for a redraw, and
 * VideoClickListener and VideoPreviewClickListener, created on each bind, drive selection and
 * preview. Top and bottom padding depend on the row, which needs the GridView passed to
 * setGridView.
 */
package com.lanlaza.app.kinemix.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.activity.GalleryActivity;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Media;
import com.lanlaza.app.kinemix.model.Video;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.DeviceUtils;
import com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo;

public class VideoListAdapter extends ArrayAdapter<Media> {
	@SuppressWarnings("unused")
	private static final String TAG = VideoListAdapter.class.getSimpleName();

	private final LayoutInflater inflater;
	private final int topPadding;
	private final int bottomPadding;
	private GridView gridView;

	/**
	 * Shared across all cells: a transparent background for unsupported videos and three badge or
	 * background images loaded once.
	 */
	private Drawable placeholderDrawable;
	private Drawable defaultThumbDrawable;
    private Drawable unusedDrawable;
	private Drawable duplicateDrawable;

	public VideoListAdapter(Context context) {
		super(context, 0);

		inflater = LayoutInflater.from(context);

		Resources resources = context.getResources();
		topPadding = resources.getDimensionPixelSize(R.dimen.video_list_padding_top);
		bottomPadding = resources.getDimensionPixelSize(R.dimen.video_list_padding_bottom);

		placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
		defaultThumbDrawable = resources.getDrawable(R.drawable.camera_roll_thumbnail_default);
		unusedDrawable = resources.getDrawable(R.drawable.camera_roll_thumbnail_notuse);
		duplicateDrawable = resources.getDrawable(R.drawable.camera_roll_thumbnail_nosame);
	}

	/**
	 * setBackground exists only from JELLY_BEAN on; older devices use setBackgroundDrawable.
	 */
	private static void setItemBackground(View view, Drawable drawable) {
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN))
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);
	}

	/**
	 * Without a GridView the row cannot be worked out and getView leaves padding untouched.
	 */
	public final void setGridView(GridView gridView) {
		this.gridView = gridView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_video_list, null);

		View thumbField = AppUtils.findViewCached(convertView, R.id.thumb_field);
		ImageView thumbView = AppUtils.findViewCached(convertView, R.id.thumb);
		ImageView selectView = AppUtils.findViewCached(convertView, R.id.select);
		TextView nameView = AppUtils.findViewCached(convertView, R.id.name);
		ImageView previewView = AppUtils.findViewCached(convertView, R.id.preview);
		ImageView statusView = AppUtils.findViewCached(convertView, R.id.status);
		ProgressBar progressBar = AppUtils.findViewCached(convertView, R.id.progress);

		Video video = (Video)getItem(position);
		ThumbnailLoader loader = ThumbnailLoader.getInstance(getContext());
		// The callback shows and hides the progress bar and marks the video unsupported if no
		// bitmap comes back.
		loader.redisplay(thumbView, video.getPath(), new VideoThumbnailCallback(this, progressBar, video));

		if (video.isSupportable()) {
			setItemBackground(thumbView, defaultThumbDrawable);
			previewView.setVisibility(View.VISIBLE);
			// The badge is hidden first so a recycled cell does not keep an earlier badge.
			statusView.setVisibility(View.GONE);
			
			if (getContext() instanceof GalleryActivity) {
				// Only once at least one video is selected is this video's media info checked
				// against the selection; a mismatch shows the duplicate badge.
				if (((GalleryActivity)getContext()).getSelectedCount() > 0) {
					NexKeyFrameInfo.MediaInfo mediaInfo = MediaManager.getInstance(getContext()).getMediaInfo(video);
					if (!((GalleryActivity)getContext()).matchesMediaInfo(mediaInfo)) {
						statusView.setImageDrawable(duplicateDrawable);
						statusView.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			setItemBackground(thumbView, placeholderDrawable);
			previewView.setVisibility(View.GONE);
			statusView.setImageDrawable(unusedDrawable);
			statusView.setVisibility(View.VISIBLE);
		}

		// Duration is a long in milliseconds; 95000 gives 95 s and "01:35".
		int duration = (int)(video.getDuration() / 1000L);
		String s = String.format("%02d:%02d", duration / 60, duration % 60);
		nameView.setText(s);

		if (getContext() instanceof GalleryActivity && ((GalleryActivity)getContext()).isSelected(video)) {
			selectView.setVisibility(View.VISIBLE);
			// The tag mirrors the visible selection state for code that reads the view.
			selectView.setTag(Boolean.TRUE);
		} else {
			selectView.setVisibility(View.GONE);
			selectView.setTag(Boolean.FALSE);
		}
		
		thumbView.setOnClickListener(new VideoClickListener(this, video, thumbView));
		previewView.setOnClickListener(new VideoPreviewClickListener(this, video, thumbView, thumbField, nameView));
		
		// Opacity is reset because PreviewFadeRunnable may have made this recycled cell
		// transparent.
		thumbField.setAlpha(1f);
		nameView.setAlpha(1f);

		// Return value is not used here
		MediaManager.getInstance(getContext()).getMediaInfo(video);
		
		if (gridView != null) {
			// With 3 columns and 10 items the last row index is 9/3 = 3, so positions 9 onward get
			// bottom padding, positions 0 to 2 get top padding, and the rest get none; a
			// single-row grid gets only top padding.
			int row = position / gridView.getNumColumns();
			if (row == 0) {
				convertView.setPadding(0, topPadding, 0, 0);
			} else {
				if (row >= ((getCount() - 1) / gridView.getNumColumns())) {
					convertView.setPadding(0, 0, 0, bottomPadding);
				} else {
					convertView.setPadding(0, 0, 0, 0);
				}
			}
		}

		return convertView;
	}
}
