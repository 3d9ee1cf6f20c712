/*
 * Callback that receives an index and the view that is ready for it.
 */
package com.lanlaza.app.kinemix.view;

import android.view.View;

public interface ItemViewListener {
    void onItemViewReady(int index, View view);
}
