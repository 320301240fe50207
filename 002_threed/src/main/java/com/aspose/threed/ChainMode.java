/*
 * Names two chain modes, ROTATE_PLANE and SINGLE_CHAIN; the enum holds no behavior of its own.
 */
package com.aspose.threed;

enum ChainMode {
    ROTATE_PLANE,
    SINGLE_CHAIN
}
