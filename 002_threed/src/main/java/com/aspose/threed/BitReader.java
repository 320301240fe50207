package com.aspose.threed;

final class BitReader implements DracoBitDecoder {
    int[] words;
    int wordIndex;
    int bitOffset;

    /**
     * Loads the 32-bit words of one length-prefixed segment.
     *
     * @param cursor the source of the segment
     * @throws DataFormatException
     */
    @Override
    public final void startDecoding(DataReader cursor) throws DataFormatException {
        this.words = null;
        this.bitOffset = 0;
        this.wordIndex = 0;
        int length = cursor.readLength();
        if (length == 0 || (length & 3) != 0) {
            throw new DataFormatException();
        }
        if (length > cursor.remaining()) {
            throw new DataFormatException();
        }
        this.words = new int[length / 4];
        if (!cursor.readInts(words)) {
            throw new DataFormatException();
        }
        this.wordIndex = 0;
        this.bitOffset = 0;
    }

    /**
     * Reads the given number of bits, most significant bit first.
     *
     * @param symbolBitCount the number of bits to read
     * @return the bits read, or 0 when the data is exhausted
     */
    @Override
    public final int decodeBits(int symbolBitCount) {
        int result;
        int remaining = (32 - this.bitOffset);
        if (symbolBitCount <= remaining) {
            if (this.wordIndex == this.words.length) {
                return 0;
            }
            int value = (this.words[this.wordIndex]);
            value = (value << this.bitOffset);
            value = (value >>> (32 - symbolBitCount));
            result = value;
            this.bitOffset += symbolBitCount;
            if (this.bitOffset == (32)) {
                this.wordIndex += 1;
                this.bitOffset = 0;
            }
        } else {
            if (this.wordIndex + 1 == this.words.length) {
                return 0;
            }
            int firstPart = this.words[this.wordIndex];
            firstPart = (firstPart << this.bitOffset);
            this.bitOffset = symbolBitCount - remaining;
            this.wordIndex += 1;
            int secondPart = this.words[this.wordIndex];
            secondPart = (secondPart >>> ((32) - this.bitOffset));
            result = (firstPart >>> (((32) - (this.bitOffset)) - remaining)) | secondPart;
        }
        return result;
    }
}
