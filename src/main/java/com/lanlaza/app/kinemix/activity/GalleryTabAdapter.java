/*
 * Supplies the gallery's tabs, one per folder, each labelled with the folder name. Tab widths are
 * measured from the name text with a Paint set to the tab text size, so they are known without
 * inflating views. Folders are only appended, so a folder's position stays fixed.
 */
package com.lanlaza.app.kinemix.activity;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.model.Folder;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.view.TabAdapter;

import java.util.ArrayList;
import java.util.List;

final class GalleryTabAdapter extends TabAdapter {
    private List<Folder> folders;
    private Paint paint;
    private LayoutInflater inflater;

    public GalleryTabAdapter(GalleryActivity activity) {
        inflater = activity.getLayoutInflater();
        folders = new ArrayList<Folder>();
        paint = new Paint();
        // This Paint is used only for measuring; taking its size from the same dimension resource
        // as the tabs keeps measured widths in line with drawn text.
        paint.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.gallery_tab_text));
    }

    @Override
    public final int getCount() {
        return folders.size();
    }

    private Folder getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id; since folders are only appended, existing ids stay valid.
        return position;
    }

    @Override
    public final int getTabWidth(int position) {
        // Width is the bare text width in pixels, with no padding added.
        Folder item = getFolder(position);
        return (int) paint.measureText(item.getName());
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view when given one; otherwise inflates with no parent, so the layout
        // root's params from XML are not applied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gallery_tab, null);
        }
        TextView name = (TextView) AppUtils.findViewCached(convertView, R.id.name);
        Folder item = getFolder(position);
        name.setText(item.getName());

        return convertView;
    }

    public final void addFolders(List<Folder> folders) {
        this.folders.addAll(folders);
    }
}
