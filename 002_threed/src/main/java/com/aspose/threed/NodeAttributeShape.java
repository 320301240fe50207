/*
 * Enumeration of exactly two constants, NONE and CROSS, in that ordinal order.
 */
package com.aspose.threed;

enum NodeAttributeShape
{
    NONE,
    CROSS
}
