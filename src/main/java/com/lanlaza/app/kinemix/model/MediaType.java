/*
 * Pairs each media kind with its lowercase string name, kept in value.
 */
package com.lanlaza.app.kinemix.model;

public enum MediaType {
    VIDEO("video"),
    IMAGE("image");
    
    public final String value;

    private MediaType(String paramValue) {
        this.value = paramValue;
    }
}
