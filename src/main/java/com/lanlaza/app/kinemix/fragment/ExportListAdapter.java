/*
 * Fills each row of the export list with one exported video: its thumbnail, its length as minutes
 * and seconds, its file size, and a selection mark. The fragment passed in supplies the context,
 * the number format and the selected position, so every row must be redrawn after that position
 * changes.
 */
package com.lanlaza.app.kinemix.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.ExportVideo;
import com.lanlaza.app.kinemix.util.AppUtils;

final class ExportListAdapter extends ArrayAdapter<ExportVideo> {

    private LayoutInflater inflater;
    private ExportListFragment fragment;

    public ExportListAdapter(ExportListFragment fragment) {
        super(fragment.activity, 0);
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.activity);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_export_list, null);
        }
        ImageView thumb = AppUtils.findViewCached(view, R.id.thumb);
        TextView duration = AppUtils.findViewCached(view, R.id.duration);
        TextView size = AppUtils.findViewCached(view, R.id.size);
        ImageView select = AppUtils.findViewCached(view, R.id.selection);
        ExportVideo export = getItem(position);
        if (export != null) {
            ThumbnailLoader.getInstance(fragment.activity).display(
                    thumb, export.getPath());
            // Milliseconds are truncated to whole seconds: 125900 ms gives 125 s, shown as 02:05.
            int seconds = export.getDuration() / 1000;
            duration.setText(String.format("%02d:%02d",
                    seconds / 60, seconds % 60));
            long exportSize = export.getSize();
            // Whole megabytes above 1 MB, else whole kilobytes above 1 KB: 5500000 bytes shows
            // 5MB, and exactly 1048576 bytes shows 1024KB; 1024 bytes or fewer set no text.
            if (exportSize > 1024 * 1024) {
                long exportSizeMB = (exportSize / (1024 * 1024));
                size.setText(fragment.numberFormat.format(exportSizeMB)
                        + "MB");
            } else if (exportSize > 1024) {
                long exportSizeKB = (exportSize / (1024));
                size.setText(fragment.numberFormat.format(exportSizeKB)
                        + "KB");
            }
            // Only the row at the fragment's selected position shows the mark.
            if (position == fragment.selectedPosition) {
                select.setVisibility(View.VISIBLE);
            } else {
                select.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
