/*
 * Single-method contract whose readCommaValue returns the next value as an Object.
 */
package com.aspose.threed;

interface ValueProvider
{
    Object readCommaValue();
}
