/*
 * Callbacks for NexGallery child layout: a pending-layout query, a report of each child's bounds,
 * and a reset notice.
 */
package com.lanlaza.app.kinemix.view;

import android.graphics.Rect;

public interface GalleryItemCallback {
    boolean hasPendingLayout();
    void onItemLayout(NexGallery nexGallery, int childIndex, Rect bounds);
    void onReset();
}
