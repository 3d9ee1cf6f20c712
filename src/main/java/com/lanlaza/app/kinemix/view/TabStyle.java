/*
 * Four tab styles, each carrying a fixed integer code from 0 to 3.
 */
package com.lanlaza.app.kinemix.view;

public enum TabStyle {
    NORMAL(0),
    NEW(1),
    LEFT(2),
    RIGHT(3),
    ;

    final int code;

    TabStyle(int code) {
        this.code = code;
    }
}
