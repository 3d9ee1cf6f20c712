/*
 * Declares a callback with two no-argument hooks, onPositive and onNegative.
 */
package com.lanlaza.app.kinemix.activity;

public interface DialogCallback {
    public void onPositive();
    public void onNegative();
}
