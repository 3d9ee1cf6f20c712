/*
 * Single callback with no arguments, for the end of a scroll.
 */
package com.lanlaza.app.kinemix.view;

public interface ScrollEndListener {
    void onScrollEnd();
}
