/*
 * Cache modes with integer codes; fromCode maps 1 to TIME, 2 to SIZE, and any other code,
 * including 0, to NONE.
 */
package com.lanlaza.app.kinemix.util;

public enum CacheMode {
    NONE(0), TIME(1), SIZE(2);

    public int value;

    CacheMode(int v) {
        value = v;
    }

    public static CacheMode fromCode(int v) {
        switch (v) {
            case 1:
                return CacheMode.TIME;
            case 2:
                return CacheMode.SIZE;
        }

        return CacheMode.NONE;

    }
}
