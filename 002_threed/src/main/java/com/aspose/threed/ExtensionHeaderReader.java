/*
 * Parses an extension declaration block and registers an ExtensionBlockReader for it in the load
 * context under the header's version value, so later blocks with that key reach that reader.
 * Fields are read in a fixed order. Several values, such as the leading int, the GUID parts and
 * two strings, are read only to move the stream forward.
 */
package com.aspose.threed;

import java.util.UUID;

final class ExtensionHeaderReader extends NodeLoaderBase implements U3dBlockReader
{
    @Override
    public final void load(final U3dLoadContext u3dLoadContext, final PropertyGroup list) {
        final U3dBinaryReader binaryReader = u3dLoadContext.header.openReader(list);
        final ExtensionHeader extensionHeader;
        (extensionHeader = new ExtensionHeader()).name = binaryReader.readString();
        binaryReader.readInt();
        // extension id, stored as the parts of a GUID
        final int data1 = binaryReader.readUInt32();
        final short data2 = binaryReader.readInt16();
        final short data3 = binaryReader.readInt16();
        final byte byte0 = binaryReader.readByte();
        final byte byte1 = binaryReader.readByte();
        final byte byte2 = binaryReader.readByte();
        final byte byte3 = binaryReader.readByte();
        final byte byte4 = binaryReader.readByte();
        final byte byte5 = binaryReader.readByte();
        final byte byte6 = binaryReader.readByte();
        final byte byte7 = binaryReader.readByte();
        new UUID((long)data1 << 32 | (data2 << 16 | data3) & 0xFFFFFFFFL, BinaryReader.readLong(new byte[] { byte7, byte6, byte5, byte4, byte3, byte2, byte1, byte0 }));
        extensionHeader.version = binaryReader.readInt();
        // Both the value count and the string count are read as signed ints. A negative count
        // makes the array allocation throw NegativeArraySizeException.
        extensionHeader.values = new int[binaryReader.readInt()];
        for (int i = 0; i < extensionHeader.values.length; ++i) {
            extensionHeader.values[i] = binaryReader.readInt();
        }
        binaryReader.readString();
        extensionHeader.strings = new String[binaryReader.readInt()];
        for (int j = 0; j < extensionHeader.strings.length; ++j) {
            extensionHeader.strings[j] = binaryReader.readString();
        }
        binaryReader.readString();
        // The version field is the key here, so the block reader is looked up by that number and
        // not by the name.
        u3dLoadContext.putObject(extensionHeader.version, new ExtensionBlockReader(extensionHeader));
    }
}
