/*
 * Single-method contract that maps one int index to another.
 */
package com.aspose.threed;

interface IndexRemapper
{

    int remapIndex(int index);
}
