/*
 * Backs an expandable list of soundtracks in which each group is a list of items whose leading
 * TagValue, if any, is shown as the group's section header and is skipped when children are
 * counted or looked up. Group rows show the header plus the first soundtrack's thumbnail, artist
 * and, once enableTitles is called, album; child rows show title, duration, a play/stop button and
 * a selection marker. The selection toggles through selectAudio, and playingAudio, set through
 * setPlayingAudio, is also read by AudioExpandableClickListener to pick the broadcast action.
 */
package com.lanlaza.app.kinemix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaza.app.common.async.ListItem;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.model.TagValue;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioExpandableListAdapter extends BaseExpandableListAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = AudioExpandableListAdapter.class.getSimpleName();

	/**
	 * Package-private so AudioExpandableClickListener can get a LocalBroadcastManager from it.
	 */
	final Context context;
	private final LayoutInflater inflater;
    /**
     * One list per group, in the order addGroup was called; TagValue entries are headers, not
     * children.
     */
    private final List<List<ListItem>> groups;
    private final int topPadding;

    /**
     * Package-private because the click listener reads it directly when a play button is tapped.
     */
    Audio playingAudio;

    private boolean showTitles;
    private Audio selectedAudio;

    public AudioExpandableListAdapter(Context context) {
        topPadding = context.getResources().getDimensionPixelSize(R.dimen.navigation_height);

        this.context = context;
		inflater = LayoutInflater.from(context);
		groups = new ArrayList<List<ListItem>>();
	}

	private List<ListItem> getItems(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * Counts only non-TagValue items, so for a group [Tag, A, B] and childPosition 1 the Tag is
	 * skipped, A moves the index to 1 and B is returned; a position past the last child yields
	 * null.
	 */
	public final ListItem getChildItem(int groupPosition, int childPosition) {
		List<ListItem> items = groups.get(groupPosition);
		if (items != null) {
			int index = 0;
			for (ListItem item : items) {
				if (item instanceof TagValue)
					continue;

				if (index != childPosition) {
					index++;
					continue;
				}
	
				return item;
			}
		}
		return null;
	}

	public final void enableTitles() {
		showTitles = true;
	}

	/**
	 * Tapping the already selected soundtrack again clears the selection, by equals; playingAudio
	 * is left as it is.
	 */
	public final void selectAudio(Audio audio) {
        if (selectedAudio != null && selectedAudio.equals(audio))
            selectedAudio = null;
        else
            selectedAudio = audio;
		notifyDataSetChanged();
	}

	/**
	 * Does not notify observers, so the list redraws only after a later notifyDataSetChanged.
	 */
	public final void addGroup(List<ListItem> items) {
		groups.add(items);
	}

	public final void clear() {
		groups.clear();
		notifyDataSetChanged();
	}
	
	public final Audio getSelectedAudio() {
		return selectedAudio;
	}

    public final void setPlayingAudio(Audio audio) {
        playingAudio = audio;
        notifyDataSetChanged();
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	/**
	 * The id is the child's position among the group's non-header items.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_audio_expandable_list_child, null);
		
		// A null result (position out of range) leaves the inflated or recycled view unchanged.
		ListItem item = getChildItem(groupPosition, childPosition);
		if (item instanceof Audio) {
			TextView titleView = AppUtils.findViewCached(convertView, R.id.title);
			TextView durationView = AppUtils.findViewCached(convertView, R.id.duration);
			ImageButton playButton = AppUtils.findViewCached(convertView, R.id.play);
			View selectorView = AppUtils.findViewCached(convertView, R.id.selector);

			Audio audio = (Audio)item;
			titleView.setText(audio.getTitle());

			// Duration is in milliseconds; 125000 becomes 125 s and formats as "02:05".
			int duration = audio.getDuration() / 1000;
			String s = String.format("%02d:%02d", duration / 60, duration % 60);
			durationView.setText(s);

            // Keeping the button unfocusable lets the row itself still receive list clicks.
            playButton.setFocusable(false);
			// A fresh listener on each bind so a recycled view acts on the soundtrack it now
			// shows.
			playButton.setOnClickListener(new AudioExpandableClickListener(this, audio));

            if (audio.equals(playingAudio))
                playButton.setImageResource(R.drawable.selector_soundtrack_stop_button);
            else
                playButton.setImageResource(R.drawable.selector_soundtrack_play_button);

			selectorView.setSelected(audio.equals(selectedAudio));
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
        List<ListItem> items = groups.get(groupPosition);
		if (items != null) {
			for (ListItem item : items) {
                if (item instanceof TagValue)
					continue;
				count++;
			}
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getItems(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_audio_expandable_list_group, null);

		View sectionField = AppUtils.findViewCached(convertView, R.id.section_field);

		// An empty group skips all binding and only gets its padding set.
		int count = getItems(groupPosition).size();
		if (count > 0) {
			ListItem item = getItems(groupPosition).get(0);
			if (item instanceof TagValue) {
				sectionField.setVisibility(View.VISIBLE);

				TextView textView = AppUtils.findViewCached(convertView, R.id.section);
				textView.setText(((TagValue)item).getValue());

				// With a header first, the thumbnail and artist come from the second item; a group
				// holding only a header leaves item as the TagValue, so the soundtrack block below
				// is skipped.
				if (count > 1)
					item = getItems(groupPosition).get(1);
			} else {
				sectionField.setVisibility(View.GONE);
			}

			if (item instanceof Audio) {
				ImageView thumbView = AppUtils.findViewCached(convertView, R.id.thumb);
				TextView titleView = AppUtils.findViewCached(convertView, R.id.title);
				TextView artistView = AppUtils.findViewCached(convertView, R.id.artist);

				Audio audio = (Audio)item;
				ThumbnailLoader.getInstance(context).display(thumbView, audio.getThumb());
				artistView.setText(audio.getArtist());

				if (showTitles) {
					// The title slot shows the album, not the soundtrack title.
					titleView.setText(audio.getAlbum());
					titleView.setVisibility(View.VISIBLE);
				} else {
					titleView.setVisibility(View.GONE);
				}
			}
		}

		// Only the first group gets a top gap of navigation_height; the reset keeps recycled views
		// from carrying it to other positions.
		if (groupPosition == 0)
			convertView.setPadding(0, topPadding, 0, 0);
		else
			convertView.setPadding(0, 0, 0, 0);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}	
}
