/*
 * Four enum constants with no fields or behaviour of their own.
 */
package com.aspose.threed;

enum HoofType {
    NORMAL,
    ANKLE,
    TOE_BASE,
    HOOF
}
