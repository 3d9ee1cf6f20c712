/*
 * Two-value enum that chooses between a start side and an end side.
 */
package com.lanlaza.app.kinemix.view;

public enum Edge {
    START, END
}
