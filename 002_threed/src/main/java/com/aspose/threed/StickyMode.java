/*
 * Declares three named mode constants that have no fields or behavior of their own.
 */
package com.aspose.threed;

enum StickyMode {
    STICKY,
    SPREAD,
    STICKY_SPREAD
}
