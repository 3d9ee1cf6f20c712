/*
 * Callback that receives the position of a clicked item.
 */
package com.lanlaza.app.kinemix.view;

public interface ItemClickListener {
    void onItemClick(int pos);
}
