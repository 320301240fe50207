/*
 * Pairs a name with a byte array as public fields.
 */
package com.aspose.threed;

final class NamedData {
    public String name;
    public byte[] data;
}
