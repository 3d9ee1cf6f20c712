package com.lanlaza.app.kinemix.fragment;

/**
 * Notified with the position of a selected entry. Callers define what the position indexes.
 */
public interface SelectionListener {
    void onIndexSelected(int index);
}
