package com.lanlaza.app.kinemix.model;

/**
 * Pixel width, pixel height and resolution text of a media item.
 */
public interface MediaInfo {
    int getHeight();

    String getResolution();

    int getWidth();

    /** The media position in ms. */
    int getPosition();
}
