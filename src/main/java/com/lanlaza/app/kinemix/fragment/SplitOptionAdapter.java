/*
 * List adapter for the split option grid. Each row is the stock ArrayAdapter text row, and its
 * Button is marked selected when its position equals the fragment's selectedIndex.
 */
package com.lanlaza.app.kinemix.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.util.AppUtils;

final class SplitOptionAdapter extends ArrayAdapter<String> {

    private SplitOptionFragment fragment;

    public SplitOptionAdapter(SplitOptionFragment fragment, String[] objects) {
        // Reads fragment.activity, which BaseFragment sets in onCreate, so the adapter must be
        // built after that.
        super(fragment.activity, R.layout.item_checkable_list, R.id.text, objects);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final View result = super.getView(position, convertView, parent);

        final Button text = AppUtils.findViewCached(result, R.id.text);
        // Selection is rechecked on every getView, so notifyDataSetChanged redraws the highlight.
        text.setSelected(fragment.selectedIndex == position);

        return result;
    }
}
