/*
 * Holds a two-dimensional long array in a package-visible field.
 */
package com.lanlaza.app.common.tracelog;

final class LongTable {
    long[][] grid;
}
