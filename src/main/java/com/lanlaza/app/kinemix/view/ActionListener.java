/*
 * Single-method callback that takes no arguments and returns nothing, invoked for an action.
 */
package com.lanlaza.app.kinemix.view;

public interface ActionListener {
    void onAction();
}
