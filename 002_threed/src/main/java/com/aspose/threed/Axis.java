/*
 * Lists six signed axis directions; fromIndex maps 0, 1 and 2 to positive X, Y and Z, and other
 * indexes to null.
 */
package com.aspose.threed;

/**
 * Axis enumeration to specify X/Y/Z
 */
public enum Axis {
    X_AXIS,
    Y_AXIS,
    Z_AXIS,
    NEGATIVE_X_AXIS,
    NEGATIVE_Y_AXIS,
    NEGATIVE_Z_AXIS;
    static Axis fromIndex(int index) {
        switch (index) {
            case 0:
                return X_AXIS;
            case 1:
                return Y_AXIS;
            case 2:
                return Z_AXIS;
            default:
                return null;
        }
    }
}
