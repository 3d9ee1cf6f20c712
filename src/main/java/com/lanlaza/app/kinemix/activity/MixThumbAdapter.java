/*
 * Shows one thumbnail per Frame for MixActivity. Each row's indicator background comes from
 * MixActivity.SOURCE_HIGHLIGHTS, picked by the frame's source index, and the image is handed to
 * ThumbnailLoader with the frame's resolution and width.
 */
package com.lanlaza.app.kinemix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.model.Frame;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;

final class MixThumbAdapter extends ArrayAdapter<Frame> {
    private MixActivity activity;

    public MixThumbAdapter(MixActivity activity, Context context) {
        super(context, 0);
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_gallery_thumb, null);
        }

        Frame item = getItem(position);
        // This index goes straight into SOURCE_HIGHLIGHTS, so indexOfSource has to return a valid
        // array index for every frame's source.
        int sourceIndex = activity.indexOfSource(item.getSource());

        View indicator = AppUtils.findViewCached(convertView, R.id.indicator);
        // View.setBackground exists only from API 16 (Jelly Bean); older devices take the
        // deprecated setBackgroundDrawable, and the version check is why the NewApi lint warning
        // is suppressed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            indicator.setBackgroundDrawable(MixActivity.SOURCE_HIGHLIGHTS[sourceIndex].getDrawable());
        } else {
            indicator.setBackground(MixActivity.SOURCE_HIGHLIGHTS[sourceIndex].getDrawable());
        }

        ImageView thumb = (ImageView) AppUtils.findViewCached(convertView, R.id.thumb);
        ThumbnailLoader.getInstance(activity).displayAtPosition(thumb, item.getResolution(), item.getWidth());

        return convertView;
    }
}
