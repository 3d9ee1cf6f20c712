/*
 * Lists the exported videos recorded in the database for the project passed in the arguments, and
 * lets the user pick one. onCreateView builds the list view, then onActivityCreated attaches the
 * adapter and loads rows, each a stored path whose file still exists, with its duration and size
 * read from the file. The picked position lives in this fragment, is read by the adapter to draw
 * the mark, and is copied to the activity when it is a ProgressSource, which also supplies the
 * starting position.
 */
package com.lanlaza.app.kinemix.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.KineMixApp;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.manager.ProgressSource;
import com.lanlaza.app.kinemix.model.ExportVideo;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.io.File;
import java.text.NumberFormat;

public class ExportListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    private static final String TAG = ExportListFragment.class
            .getSimpleName();
    private ListView listView;
    private ExportListAdapter adapter;
    /**
     * Read by the adapter to format sizes in the default locale.
     */
    NumberFormat numberFormat;
    /**
     * Row that shows the selection mark; read by the adapter.
     */
    int selectedPosition;
    private Project project;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        project = getArguments().getParcelable("extra_project");
        // Without a project nothing is set up: no adapter is attached and no rows are loaded.
        if (project != null) {
            numberFormat = NumberFormat.getNumberInstance();
            selectedPosition = 0;
            if (activity instanceof ProgressSource) {
                selectedPosition = ((ProgressSource) activity).getPosition();
            }
            adapter = new ExportListAdapter(this);
            listView.setAdapter(adapter);
            Log.d(TAG, "ExportListFragment:loadData+");
            adapter.clear();

            // Only the path column of rows whose project id matches is fetched; each row can
            // become one list entry.
            Cursor cursor = KinemixDatabase
                    .getInstance(KineMixApp.getInstance())
                    .queryWithArgs("export", new String[] { "path" },
                            "proejctId=?",
                            new String[] { "" + project.getProjectId() }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    File file = new File(cursor.getString(0));
                    // Paths whose file is gone are skipped, so the list can be shorter than the
                    // row count.
                    if (file.exists()) {
                        ExportVideo export = new ExportVideo(
                                file.getAbsolutePath());
                        export.setDuration(MediaManager
                                .getDurationMillis(export.getPath()));
                        export.setSize(file.length());
                        adapter.add(export);
                    }
                }
                cursor.close();
            }
            Log.d(TAG,
                    "ExportListFragment:loadData count="
                            + adapter.getCount());
            adapter.notifyDataSetChanged();
            Log.d(TAG, "ExportListFragment:loadData-");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_export_list, null);
        listView = AppUtils.findViewCached(view, R.id.listview);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The whole list is redrawn so the old row drops its mark and the new one shows it.
        selectedPosition = position;
        adapter.notifyDataSetChanged();
        if (activity instanceof ProgressSource) {
            ((ProgressSource) activity).setPosition(position);
        }
    }
}
