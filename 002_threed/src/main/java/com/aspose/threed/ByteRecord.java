/*
 * Plain record of a public byte tag and two package-private ints.
 */
package com.aspose.threed;

final class ByteRecord
{
    public byte tag;

    int first;
    int second;
}
