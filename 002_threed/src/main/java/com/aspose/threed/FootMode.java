/*
 * Three enum constants with no fields or behaviour of their own.
 */
package com.aspose.threed;

enum FootMode {
    AUTO,
    ANKLE,
    TOES
}
