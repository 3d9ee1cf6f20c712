/*
 * Callback that receives the position of a chosen tab; NexTabView calls it when a tab is clicked.
 */
package com.lanlaza.app.kinemix.view;

public interface TabSelectionListener {
    void onTabSelected(int position);
}
