package com.lanlaza.app.kinemix.fragment;

/**
 * Notified with the duration in ms chosen for snapshots in clip info.
 */
public interface SelectionListener {
    void onDurationSelected(int duration);
}
