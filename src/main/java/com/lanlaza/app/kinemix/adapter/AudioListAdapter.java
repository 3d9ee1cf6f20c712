/*
 * Backs a flat list in which TagValue items are drawn as section headers and Audio items as rows
 * with thumbnail, title, artist, duration, a play/stop button and a selection marker, all from one
 * recycled layout whose section and content fields are shown or hidden per item. playingAudio is
 * read by AudioClickListener to decide between a play and a stop broadcast.
 */
package com.lanlaza.app.kinemix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaza.app.common.async.ListItem;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.model.TagValue;
import com.lanlaza.app.kinemix.util.AppUtils;

public final class AudioListAdapter extends ArrayAdapter<ListItem> {
	private final int topPadding;
	private LayoutInflater inflater;
	private Audio selectedAudio;

    /**
     * Package-private so AudioClickListener can compare the tapped soundtrack against it.
     */
    Audio playingAudio;

	public AudioListAdapter(Context context) {
		super(context, 0);
		topPadding = context.getResources().getDimensionPixelSize(R.dimen.navigation_height);
		inflater = LayoutInflater.from(context);
	}

	public final Audio getSelectedAudio() {
		return selectedAudio;
	}

	/**
	 * Selecting the same soundtrack again deselects it; any change of selection also clears
	 * playingAudio, so every row shows a play button until setPlayingAudio is called again.
	 */
	public final void selectAudio(Audio audio) {
        if (selectedAudio != null && selectedAudio.equals(audio))
            selectedAudio = null;
        else
            selectedAudio = audio;
		playingAudio = null;
		notifyDataSetChanged();
	}

    public final void setPlayingAudio(Audio audio) {
        playingAudio = audio;
        notifyDataSetChanged();
    }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_audio_list, null);

		View sectionField = AppUtils.findViewCached(convertView, R.id.section_field);
		View contentField = AppUtils.findViewCached(convertView, R.id.content_field);

		// Items that are neither TagValue nor Audio keep whatever the recycled view showed.
		ListItem item = getItem(position);
		if (item instanceof TagValue) {
			sectionField.setVisibility(View.VISIBLE);
			contentField.setVisibility(View.GONE);

			TextView textView = AppUtils.findViewCached(convertView, R.id.section);
			textView.setText(((TagValue)item).getValue());
		} else if (item instanceof Audio) {
			sectionField.setVisibility(View.GONE);
			contentField.setVisibility(View.VISIBLE);

			ImageView thumbView = AppUtils.findViewCached(convertView, R.id.thumb);
			TextView titleView = AppUtils.findViewCached(convertView, R.id.title);
			TextView artistView = AppUtils.findViewCached(convertView, R.id.artist);
			TextView durationView = AppUtils.findViewCached(convertView, R.id.duration);
			ImageButton playButton = AppUtils.findViewCached(convertView, R.id.play);
			View selectorView = AppUtils.findViewCached(convertView, R.id.selector);

			Audio audio = (Audio)item;
			ThumbnailLoader.getInstance(getContext()).display(thumbView, audio.getThumb());
			titleView.setText(audio.getTitle());
			artistView.setText(audio.getArtist());

			// Milliseconds to mm:ss, e.g. 61000 gives 61 s and "01:01".
			int duration = audio.getDuration() / 1000;
			String s = String.format("%02d:%02d", duration / 60, duration % 60);
			durationView.setText(s);

			// Unfocusable so the button does not take item clicks away from the row.
			playButton.setFocusable(false);
			playButton.setOnClickListener(new AudioClickListener(this, audio));

            if (audio.equals(playingAudio))
                playButton.setImageResource(R.drawable.selector_soundtrack_stop_button);
            else
                playButton.setImageResource(R.drawable.selector_soundtrack_play_button);

			selectorView.setSelected(audio.equals(selectedAudio));
		}

		// Only position 0 gets the navigation_height top gap; recycled views are reset to zero.
		if (position == 0)
			convertView.setPadding(0, topPadding, 0, 0);
		else
			convertView.setPadding(0, 0, 0, 0);

		return convertView;
	}
}
