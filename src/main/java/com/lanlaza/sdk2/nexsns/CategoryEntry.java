/*
 * An immutable id and name pair for a category. Both values are stored exactly as given, null
 * included.
 */
package com.lanlaza.sdk2.nexsns;

/**
 * A category as the service lists it: its id and its title.
 */
final class CategoryEntry implements Category {
    private final String id;
    private final String name;

    CategoryEntry(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
