/*
 * Pairs a byte array with a name in two public mutable fields, stored as given.
 */
package com.aspose.threed;

final class BinaryBlob {
    public byte[] data;

    public String name;

    public BinaryBlob(byte[] data, String name) {
        this.data = data;
        this.name = name;
    }
}
