/*
 * Supplies the tab titles for the sound track pager. The hosting fragment appends the titles, and
 * each tab is a recycled item_gallery_tab view that shows its title. Tab widths come from
 * measuring the title text.
 */
package com.lanlaza.app.kinemix.fragment;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.view.TabAdapter;

import java.util.ArrayList;
import java.util.List;

final class TabTitleAdapter extends TabAdapter {

    private LayoutInflater inflater;
    private List<String> titles;
    private Paint paint;

    public TabTitleAdapter(SoundTrackFragment fragment) {
        inflater = LayoutInflater.from(fragment.getActivity());
        titles = new ArrayList<String>();
        // The measuring paint uses gallery_tab_height in pixels as its text size, so getTabWidth
        // returns the pixel width of the title at that size.
        paint = new Paint();
        paint.setTextSize(fragment.getResources().getDimensionPixelSize(R.dimen.gallery_tab_height));
    }

    private String getTitle(int position) {
        return titles.get(position);
    }

    @Override
    public final int getTabWidth(int position) {
        return (int)paint.measureText(getTitle(position));
    }

    public final void addTitle(String title) {
        titles.add(title);
    }

    @Override
    public final int getCount() {
        return titles.size();
    }

    @Override
    public final Object getItem(int position) {
        return getTitle(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tab view is reused, and only its text is set again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gallery_tab, null);
        }

        TextView nameView = AppUtils.findViewCached(convertView, R.id.name);
        nameView.setText(getTitle(position));

        return convertView;
    }
}
