/*
 * Grid of split choices for one mode, time or size, which the arguments pass in along with the
 * option labels. The choice is kept per mode in the "settings" preferences as the position of the
 * chosen label. It is loaded into selectedIndex when the activity is created. Each tap writes it
 * back and redraws the adapter so the highlight follows.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.CacheMode;

public class SplitOptionFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = SplitOptionFragment.class.getSimpleName();

    private GridView gridView;

    private SharedPreferences prefs;
    private SplitOptionAdapter adapter;

    private CacheMode splitMode;
    /**
     * Position of the highlighted label, read by SplitOptionAdapter; stays 0 for modes other than
     * TIME and SIZE.
     */
    int selectedIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must hold "extra_type" and "extra_data_array"; getInt yields 0 if the type key
        // is absent.
        Bundle extras = getArguments();

        int splitModeCode = extras.getInt("extra_type");
        splitMode = CacheMode.fromCode(splitModeCode);

        prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Other modes neither load nor save a selection.
        if (splitMode == CacheMode.TIME) {
            selectedIndex = prefs.getInt("split_time", 0);
        } else if (splitMode == CacheMode.SIZE) {
            selectedIndex = prefs.getInt("split_size", 0);
        }

        String[] values = extras.getStringArray("extra_data_array");

        adapter = new SplitOptionAdapter(this, values);
        // gridView was found in onCreateView, which runs before onActivityCreated.
        gridView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.fragment_grid_content, null);

        gridView = AppUtils.findViewCached(result, R.id.gridview);
        gridView.setOnItemClickListener(this);

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        adapter.notifyDataSetChanged();

        if (splitMode == CacheMode.TIME) {
            // commit writes synchronously before returning; the next onActivityCreated reads this
            // key back.
            prefs.edit().putInt("split_time", position).commit();
        } else if (splitMode == CacheMode.SIZE) {
            prefs.edit().putInt("split_size", position).commit();
        }
    }
}
