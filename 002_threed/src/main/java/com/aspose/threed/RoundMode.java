/*
 * Names eight rounding modes as plain constants with no fields or methods.
 */
package com.aspose.threed;

enum RoundMode {
    NONE,
    FIELDS,
    HALF_EVEN,
    HALF_ODD,
    FULL_EVEN,
    FULL_ODD,
    FULL_EVEN_ODD,
    FULL_ODD_EVEN;
}
