/*
 * Callback for clip clicks and long clicks, each given the clip index and its view, plus an
 * enabled query.
 */
package com.lanlaza.app.kinemix.view;

public interface ClipSelectionListener {
    boolean isEnabled();
    boolean onClipClick(int clipIndex, NexClipView clipView);
    boolean onClipLongClick(int clipIndex, NexClipView view);
}
