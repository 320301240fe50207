/*
 * Declares a package-private enum with two constants, ordinals 0 and 1.
 */
package com.aspose.threed;

enum ParamMode {
    PARAM_MODE_AUTO2,
    PARAM_MODE_USER2,
}
