/*
 * Mutable holder of two package-visible ints, first and second, with no behaviour.
 */
package com.lanlaza.app.kinemix.activity;

final class IntPair {
    int first;
    int second;
}
