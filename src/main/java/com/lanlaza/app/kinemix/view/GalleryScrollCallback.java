/*
 * Callback that receives either a new scroll position or the scrolled NexGallery itself.
 */
package com.lanlaza.app.kinemix.view;

public interface GalleryScrollCallback {
    void onScrolledTo(int newPosition);
    void onGalleryScrolled(NexGallery gallery);
}
