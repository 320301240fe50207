/*
 * Holds a fixed table of integers, exposed as a shared static Object.
 */
package com.aspose.threed;

final class PrecomputedTable {
    static Object table = new int[] {
            0, 78384595, 267046147,
            0, 0, 0,
            0, 342455345, 234897191,
            0
    };
}
