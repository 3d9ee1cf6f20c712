/*
 * Exposes the id and display name of an upload category; UploadRequest passes on only the id.
 */
package com.lanlaza.sdk2.nexsns;

/**
 * A category that an upload can be filed under.
 */
public interface Category {
    String getId();

    String getName();
}
