/*
 * Parses a counted table of variable-length byte items from a FontDataReader and lets callers
 * reach each item by number. parse reads a 16-bit count and an offset width, then keeps a slice
 * that holds the offset array followed by the item bytes. getItem, getString and the iterator all
 * find item i from offsets i and i+1 in that slice.
 */
package com.aspose.threed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

final class BinaryIndex implements Iterable<byte[]>{
    private int count;
    private int offSize;
    private int dataStart;
    private int dataLength;
    private FontDataReader data;
    public static BinaryIndex parse(FontDataReader reader) {
        short count = reader.readUShort();
        byte offSize = reader.readByte();
        BinaryIndex index = new BinaryIndex();
        // Masking undoes sign extension, so a stored count of 40000, read as the short -25536,
        // becomes 40000.
        index.count = count & 0xFFFF;
        index.offSize = 0xFF & offSize;
        reader.remaining();
        int offsetStart = reader.readUnsignedAt(0xFF & offSize, 0);
        int offsetEnd = reader.readUnsignedAt(0xFF & offSize, index.count * (0xFF & offSize));
        index.dataStart = (1 + index.count) * (0xFF & offSize);
        index.dataLength = offsetEnd - offsetStart;
        index.data = reader.slice(index.dataStart + index.dataLength);
        return index;
    }
    private int getOffset(int index) {
        return data.readUnsignedAt(offSize, index * offSize);
    }
    public final String getString(int index) {
        int offset = this.getOffset(index);
        int nextOffset = this.getOffset(index + 1);
        int len = nextOffset - offset;
        // Stored offsets count from 1, hence the -1. With count 2, offSize 1 and offsets 1, 4, 6,
        // dataStart is 3 and item 0 is the 3 bytes starting at slice position 3. An item whose
        // first byte is 0 yields null.
        if (this.data.byteAt(offset + this.dataStart - 1) == 0) {
            return null;
        }
        byte[] buf = this.data.subReaderAt(len, offset + this.dataStart - 1).toByteArray();
        return StandardCharsets.US_ASCII.decode(ByteBuffer.wrap(buf)).toString();
    }
    public final int getCount() {
        return this.count;
    }
    public final FontDataReader getItem(int index) {
        int offset = this.getOffset(index);
        int offsetNext = this.getOffset(index + 1);
        int len = offsetNext - offset;
        return this.data.subReaderAt(len,offset + this.dataStart - 1);
    }
    @Override
    public final Iterator<byte[]> iterator() {
        return new BinaryIndexIterator(this);
    }
}
