/*
 * Decodes single bits from a rANS-coded block in a reader's buffer. startDecoding reads a
 * probability byte and the block size, builds the initial state from the block's tail, then moves
 * the reader past the block. decodeBit refills the state with bytes taken backwards from the tail.
 * A true bit has weight 256 minus the props byte, out of 256. decodeBits packs successive bits
 * with the most significant bit first.
 */
package com.aspose.threed;

final class RansBitDecoder extends LzmaBase implements DracoBitDecoder {
    private DracoBytePointer probs = new DracoBytePointer();
    private int pos;
    private int range;
    private byte propsByte;

    @Override

    public final void startDecoding(DataReader input) throws DataFormatException {
        this.range = (1 << 12);
        this.propsByte = input.readByte();

        int packSize;
        // Streams older than version 22 store the size as a plain int, and newer ones store it as
        // a varint.
        if (input.getVersion() < 22) {
            packSize = input.readInt();
        } else {
            packSize = DracoHeader.readVarInt(input);
        }
        // The size is compared unsigned, so a negative int reads as a huge size and is rejected.
        if ((0xffffffffL & packSize) > input.remaining()) {
            throw new DataFormatException();
        }
        // probs points into the reader's buffer at the block start, and all later byte reads are
        // relative to that start.
        DracoBytePointer buffer = new DracoBytePointer(input.getBuffer(), input.getPosition());
        DracoBytePointer data = buffer == null ? new DracoBytePointer() : buffer.duplicate();
        boolean invalid = false;
        if (packSize <= 0) {
            invalid = true;
        } else {
            this.probs.assignFrom(data);
            // the top two bits of the last byte tell how many bytes hold the initial state
            int mode = ((data.getByte(packSize - 1) & 0xff) >>> 6);
            // In mode 0, the low 6 bits of the last byte plus 4096 give the state, so it lies in
            // 4096..4159, and pos is at the last byte.
            if (mode == 0) {
                this.pos = packSize - 1;
                byte b = (byte) (0xff & data.getByte(packSize - 1));
                this.range = (b & 0x3f);
                this.range += (1 << 12);
                if (((long) range & 0xffffffffL) >= ((long) (1 << 20) & 0xffffffffL)) {
                    invalid = true;
                }
            } else if (mode == 1) {
                if (packSize < 2) {
                    invalid = true;
                } else {
                    this.pos = packSize - 2;
                    int v = (data.getShort(packSize - 2) & 0xffff);
                    range = (v & 0x3fff);
                    this.range += (1 << 12);
                    if (((long) range & 0xffffffffL) >= ((long) (1 << 20) & 0xffffffffL)) {
                        invalid = true;
                    }
                }
            } else if (mode == 2) {
                if (packSize < 3) {
                    invalid = true;
                } else {
                    this.pos = packSize - 3;
                    int v = data.getInt24(packSize - 3);
                    range = v & 0x3fffff;
                    this.range += (1 << 12);
                    if (((long) range & 0xffffffffL) >= ((long) (1 << 20) & 0xffffffffL)) {
                        invalid = true;
                    }
                }
            } else {
                invalid = true;
            }

        }
        if (invalid) {
            throw new DataFormatException();
        }
        // Moves the reader past the whole block, so the next read starts after it.
        input.skip(packSize);
    }

    public final boolean decodeBit() {
        // The weight of a true bit out of 256; for example, a props byte of 64 gives 192.
        int probability = 256 - (this.propsByte & 0xff);
        // Below 4096, one more byte is shifted in from before pos, while any remain.
        if (((long) (this.range) & 0xffffffffL) < 4096L && this.pos > 0) {
            int v = 0xff & this.probs.getByte(--this.pos);
            this.range = (this.range << 8) + v;
        }
        // Take state 5000 with probability 192: the quotient is 19 and the remainder 136. Since
        // 136 is below 192 the bit is true, and the state becomes 19 * 192 + 136 = 3784.
        int state = this.range;
        int quotient = state / 256;
        int remainder = state % 256;
        int scaled = quotient * probability;
        boolean val;
        if (val = ((long) remainder & 0xffffffffL) < probability) {
            this.range = scaled + remainder;
        } else {
            this.range = state - scaled - probability;
        }
        return val;
    }

    /**
     * Reads numLevels bits with the first one most significant, so the bits 1, 0, 1 give 5, and a
     * count of zero or less gives 0.
     */
    @Override
    public final int decodeBits(int numLevels) {
        int m = 0;
        for (int i = numLevels; i > 0; i--) {
            m = (m << 1) + (decodeBit() ? 1 : 0);
        }
        return m;
    }
}
