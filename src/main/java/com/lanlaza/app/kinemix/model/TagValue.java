/*
 * Wraps one string, set only by the constructor, as a ListItem and exposes it through getValue.
 */
package com.lanlaza.app.kinemix.model;

import com.lanlaza.app.common.async.ListItem;

public final class TagValue implements ListItem {
    private String value;

    public TagValue(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
