/*
 * Binds the item at an index into a given view.
 */
package com.lanlaza.app.kinemix.view;

import android.view.View;

public interface ItemViewBinder {
    void bindItemView(int index, View view);
}
