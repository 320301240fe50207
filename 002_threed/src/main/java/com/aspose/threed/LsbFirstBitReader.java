/*
 * Reads a byte buffer as a bit stream, taking bits from the least significant end of each byte
 * first; copyFrom and reset set the buffer, byte length and bit position it reads from.
 */
package com.aspose.threed;

class LsbFirstBitReader {

    private DracoBytePointer buffer = new DracoBytePointer();

    public void copyFrom(LsbFirstBitReader reader) {
        this.buffer.assignFrom(reader.buffer);
        this.length = reader.length;
        this.bitPosition = reader.bitPosition;
    }

    private int length;
    private int bitPosition;

    public void reset(DracoBytePointer buffer, int length) {
        this.buffer.assignFrom(buffer);
        this.length = length;
        this.bitPosition = 0;
    }

    public int getBitPosition() {
        return this.bitPosition;
    }

    public int readBit() {
        int byte_pos = this.bitPosition >> 3;
        int bit_pos = this.bitPosition & 7;
        // Past the last byte it returns 0 without advancing the position.
        if (byte_pos < this.length) {
            int b = (0xFF & this.buffer.getByte(byte_pos));
            int bit = b >>> bit_pos & 1;
            ++this.bitPosition;
            return bit;
        }
        return 0;
    }

    public int readBits(int length) {
        int num = 0;
        for (int i = 0; i < length; i++) {
            int bit = this.readBit();
            // The first bit read lands in bit 0: reading three bits from byte 6 gives 0, 1, 1,
            // which rebuild 6.
            num |= bit << i;
        }
        return num;
    }

}
