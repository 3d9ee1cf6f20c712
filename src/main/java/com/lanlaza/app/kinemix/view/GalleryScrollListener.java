/*
 * Listener for the start of a scroll, each change of position and fractional offset, and the stop.
 */
package com.lanlaza.app.kinemix.view;

public interface GalleryScrollListener {
    void onScrollStart();

    void onScrollChanged(int pos, float offset);

    void onScrollStop();
}
