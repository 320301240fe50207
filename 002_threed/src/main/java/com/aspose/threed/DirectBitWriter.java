package com.aspose.threed;

final class DirectBitWriter implements DracoBitEncoder {
    private IntList buffer = new IntList();
    private int currentWord;
    private int bitCount;

    /**
     * Reset the bit writer to the default state with buffer reuse
     */
    @Override
    public final void reset() {
        this.clearBuffer();
    }

    /**
     * Appends a single bit to the current word.
     *
     * @param state
     */
    @Override
    public final void encodeBit(boolean state) {
        if (state) {
            this.currentWord |= (1) << (((32) - 1) - this.bitCount);
        }
        this.bitCount += 1;
        if (this.bitCount == (32)) {
            this.buffer.add(this.currentWord);
            this.currentWord = 0;
            this.bitCount = 0;
        }
    }

    /**
     * Push unsigned integer to the buffer
     *
     * @param bitLength The bit count of the value
     * @param value     The actual value to be written
     */
    @Override
    public final void encodeBits(int bitLength, int value) {
        int remainingBits = ((32) - this.bitCount);
        value = (value << ((32) - bitLength));
        if (bitLength <= remainingBits) {
            value = (value >>> this.bitCount);
            this.currentWord |= value;
            this.bitCount += bitLength;
            if (this.bitCount == (32)) {
                this.buffer.add(this.currentWord);
                this.currentWord = 0;
                this.bitCount = 0;
            }
        } else {
            value = (value >>> ((32) - bitLength));
            this.bitCount = bitLength - remainingBits;
            int firstPart = value;
            firstPart = (firstPart >>> this.bitCount);
            this.currentWord |= (firstPart);
            this.buffer.add(this.currentWord);
            this.currentWord = (value << ((32) - this.bitCount));
        }
    }

    /**
     * Flush the internal data to a data writer
     *
     * @param writer
     */
    @Override
    public final void endEncoding(DataWriter writer) {
        this.buffer.add(this.currentWord);
        writer.writeInt((this.buffer.getSize() << 2));
        writer.write(this.buffer
                .elements, this.buffer.getSize());
        this.clearBuffer();
    }

    /**
     * Reset the internal state machine
     */
    private void clearBuffer() {
        this.buffer.clear();
        this.currentWord = 0;
        this.bitCount = 0;
    }
}
