/*
 * BaseAdapter that also reports each tab's requested width, which NexTabView clamps during layout.
 */
package com.lanlaza.app.kinemix.view;

import android.widget.BaseAdapter;

public abstract class TabAdapter extends BaseAdapter {
    public abstract int getTabWidth(int position);
}
