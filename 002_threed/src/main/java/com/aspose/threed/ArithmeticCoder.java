/*
 * Adaptive arithmetic coder over a 16-bit inclusive interval [rangeLow, rangeHigh], reading and
 * writing bits least significant first in a growable int[] of 32-bit words. A model index selects
 * the alphabet: 0 is a raw byte, 1..1024 an adaptive FrequencyModel made on demand, and larger
 * indices a uniform alphabet of index - 1024 symbols. Decoding peeks a 16-bit code, picks the
 * symbol, narrows the interval like the encoder, then advances the cursor by the bits the
 * encoder's renormalization emitted. Every path shares the cursor (position, bitOffset) and the
 * cached bitWindow/nextWord pair, and flush stores a partly filled last word.
 */
package com.aspose.threed;

class ArithmeticCoder {
    public ArithmeticCoder() {
        decoding = false;
    }

    /**
     * Bytes of loaded data not yet consumed, with the bit cursor rounded down to whole bytes:
     * cursor bit 37 with length 10 leaves 10 - 4 = 6.
     */
    public final int remainingBytes() {
        int bitPosition = getBitPosition();
        int bytePosition = bitPosition >>> 3;
        return length - bytePosition;
    }

    public final byte[] copyOutput() {
        byte[] output = new byte[remainingBytes()];

        // Same byte position as getBitPosition() >>> 3: whole words before the cursor times four,
        // plus the full bytes into the current word.
        int byteOffset = (bitOffset >> 3);
        com.aspose.threed.utils.Convert.blockCopy(buffer, byteOffset + (position << 2), output, 0, output.length);
        return output;
    }

    public final void load(PropertyGroup source) {
        length = source.dataLength;
        // Unsigned test; allocates the word count rounded up plus five spare words, e.g. 10 bytes
        // give (13 >>> 2) + 5 = 8.
        if ((0xffffffffL & length) > 0) {
            resize(((length + 3) >>> 2) + 5);
        }
        if (source.data.length > 0) {
            System.arraycopy(source.data, 0, buffer, 0, source.data.length);
        }
        // Rewind to bit 0 and prime the window from the first two words; loadWindow also allocates
        // 32 words if no buffer exists yet.
        position = 0;
        bitOffset = 0;
        loadWindow();
    }

    public final void flush() {
        // Nothing is stored on a word boundary; otherwise the offset is cleared first so later
        // writes start at bit 0 of the next word.
        if (bitOffset > 0) {
            bitOffset = 0;
            writeWord();
        }
    }

    //region decompression

    protected final void ensureBuffer() {
        if (buffer == null) {
            loadWindow();
        }
    }

    /**
     * Both branches return the bit-reversed form of the byte given to encodeBit with model 0: the
     * direct branch reads back the reversed bits encodeBit wrote, and the coded branch reverses
     * the uniform symbol explicitly.
     */
    protected final int decodeByte() {
        ensureBuffer();
        int output;
        // Same test as encodeBit: unless the interval is the full 0..0xffff with nothing pending,
        // the byte was coded over 256 uniform symbols (1280 - 1024) as its value + 1.
        if (0xffff != rangeHigh || rangeLow != 0 || pendingBits != 0) {
            output = decodeLarge(1280);
            -- output;
            output = reverseByte(output);
        } else {
            int bits = bitWindow >>> bitOffset;
            if (bitOffset > 24) {// the byte straddles the word boundary
                bits |= nextWord << (32 - bitOffset);
            }

            output = bits & 0xFF;
            bitOffset += 8;
            if (bitOffset >= 32) {
                bitOffset -= 32;
                shiftWindow();
            }
        }
        return output;
    }

    protected final int decodeValue(int modelIndex) throws Exception {
        ensureBuffer();

        // Model 0 returns a 256-symbol uniform value plus one, without the reversal that
        // decodeByte applies.
        if (0 == modelIndex) {
            return decodeLarge(1280);
        }

        if ((1 << 10) < (0xffffffffL & modelIndex)) {
            return decodeLarge(modelIndex);
        }

        // peek the next code bits, then restore the read position
        int savedPosition = getBitPosition();
        // After the first code bit the encoder wrote pendingBits copies of its complement; they
        // are skipped, then 15 more bits complete a 16-bit code.
        code = readBit();
        bitOffset += pendingBits;
        while (bitOffset >= 32) {
            bitOffset -= 32;
            this.shiftWindow();
        }

        int codeBits = read15Bits();

        code = (code << 15);
        code = (code | codeBits);
        seekBit(savedPosition);

        FrequencyModel model = getModel(modelIndex);
        int total = model.getTotal();
        int range = rangeHigh + 1 - rangeLow;
        // Map the code's offset within the interval to a cumulative count: total 100, range 65536,
        // rangeLow 0 and code 32767 give (100 * 32768 - 1) / 65536 = 49.
        int value = model.findSymbol((total * (1 + code - rangeLow) - 1) / range);
        int cumulative = model.getCumulative(value);
        int count = model.getCount(value);
        int low = rangeLow;
        // Bounds use the same integer formulas as encodeBit, and the model is updated only after
        // the lookup, so both sides keep identical intervals and counts.
        int newHigh = low - 1 + range * (cumulative + count) / total;
        int newLow = low + range * cumulative / total;
        model.update(value);

        // low bound in the upper half, high bound in the lower half
        int packed = newLow << 16 | newHigh;
        // shiftTable counts the leading bits the two bounds share in their top nibble; rangeMasks
        // drops them from each half, and the high half's vacated low bits fill with ones.
        int shift = shiftTable[(newLow >>> 12 ^ newHigh >>> 12) & 0xf];
        int bits = (packed & rangeMasks[shift]) << shift | (1 << shift) - 1;
        int topBits = 0x80008000 & bits;
        // Continue one bit at a time while both top bits match (both 0, or both 1 as 0x80008000);
        // each is a bit the encoder emitted.
        while (0 == topBits || -2147450880 == topBits) {
            bits = (0x7fff7fff & bits) << 1 | 1;
            topBits = 0x80008000 & bits;
            ++shift;
        }
        // The encoder emits pending underflow bits right after its first settled bit, so once any
        // bit is consumed they are skipped too.
        if (0 < shift) {
            shift += pendingBits;
            pendingBits = 0;
        }
        int secondBits = (0x40004000 & bits);
        int underflow = 0;
        // Underflow: low starts 01 and high starts 10. Remove each half's second bit, keep the top
        // bit (restored by bits |= topBits), and count a pending bit, mirroring encodeBit's
        // rescale loop.
        while (1073741824 == secondBits) {
            int masked = (0x3fff3fff & bits);
            bits = (masked + masked) | 1;
            secondBits = (0x40004000 & bits);
            ++underflow;
        }
        pendingBits += underflow;
        bits |= topBits;
        rangeLow = bits >>> 16;
        rangeHigh = bits & 0xffff;
        bitOffset += shift;
        while (bitOffset >= 32) {
            bitOffset -= 32;
            this.shiftWindow();
        }
        return value;
    }

    /**
     * Grows the array to index + 37 slots when index is past the end (unsigned) and creates
     * FrequencyModel(modelSize) lazily for 1..1024 only; other slots stay null.
     */
    protected final FrequencyModel getModel(int index) {
        if ((0xffffffffL & index) >= (0xffffffffL & modelCount)) {
            FrequencyModel[] previous = models;
            models = new FrequencyModel[index + 37];
            if (null != previous) {
                System.arraycopy(previous, 0, models, 0, modelCount);
            }
            modelCount = index + 37;
        }
        if (null == models[index] && index != 0 && (1 << 10L) >= (0xffffffffL & index)) {
            models[index] = new FrequencyModel(modelSize);
            if (null == models[index]) {
                throw new OutOfMemoryError();
            }
        }
        return models[index];
    }

    // uniform distribution over (modelIndex - 1024) symbols; returns the symbol plus one
    private int decodeLarge(int modelIndex) {
        int savedPosition = this.getBitPosition();
        code = readBit();
        bitOffset += pendingBits;
        while (bitOffset >= 32) {
            bitOffset -= 32;
            shiftWindow();
        }

        int codeBits = read15Bits();

        code <<= 15;
        code |= codeBits;
        seekBit(savedPosition);

        // For 1280, total is 256. The full interval with code 0x8000 gives value (256 * 32769 - 1)
        // / 65536 + 1 = 129, symbol 128, bounds 32768..33023.
        int total = modelIndex - 2 * 512;
        int range = rangeHigh + 1 - rangeLow;
        int value = (total * (1 + code - rangeLow) - 1) / range + 1;
        int symbol = value - 1;
        int low = rangeLow;
        int newHigh = low - 1 + range * (symbol + 1) / total;
        int newLow = low + range * symbol / total;

        int packed = newLow << 16 | newHigh;
        // Uniform intervals can share more than four leading bits, so a second lookup on the
        // shifted halves removes up to four more: 32768..33023 shares eight bits and shifts 4 + 4.
        int shift = shiftTable[(newLow >>> 12 ^ newHigh >>> 12) & 0xf];
        int bits = (packed & rangeMasks[shift]) << shift | (1 << shift) - 1;
        int secondShift = shiftTable[(bits >>> 12 ^ bits >>> 28) & 0xf];
        bits = (bits & rangeMasks[secondShift]) << secondShift;
        int totalShift = shift + secondShift;
        bits |= (1 << secondShift) - 1;
        int topBits = 0x80008000 & bits;
        while (0 == topBits || -2147450880 == topBits) {
            bits = (0x7fff7fff & bits) << 1 | 1;
            topBits = 0x80008000 & bits;
            ++totalShift;
        }
        if (0 < totalShift) {
            totalShift += pendingBits;
            pendingBits = 0;
        }
        int secondBits = 0x40004000 & bits;
        int underflow = 0;
        while (1073741824 == secondBits) {
            int masked = 0x3fff3fff & bits;
            bits = (masked + masked) | 1;
            secondBits = 0x40004000 & bits;
            ++underflow;
        }
        pendingBits += underflow;

        bits |= topBits;
        rangeLow = bits >>> 16;
        rangeHigh = 0xffff & bits;
        bitOffset += totalShift;

        while (bitOffset >= 32) {
            bitOffset -= 32;
            this.shiftWindow();
        }
        return value;
    }

    //endregion decompression


    //#region compression

    protected final boolean encodeBit(int modelIndex, int output) throws Exception {
        // Returns true when the escape symbol 0 was coded, whether requested or substituted for a
        // symbol with no count; the direct byte path returns false.
        ensureBuffer();
        boolean escaped;
        if (0 != modelIndex) {
            if ((0xffffffffL & modelIndex) > (1 << 10L)) {
                return encodeLarge(modelIndex, output);
            }

            FrequencyModel model = this.getModel(modelIndex);
            int total = model.getTotal();
            int cumulative = model.getCumulative(output);
            int count = model.getCount(output);

            if (0 == count) {
                output = 0;
                cumulative = model.getCumulative(output);
                count = model.getCount(output);
            }
            escaped = 0 == output;
            int range = rangeHigh + 1 - rangeLow;
            rangeHigh = rangeLow - 1 + range * (cumulative + count) / total;
            rangeLow += range * cumulative / total;
            model.update(output);
        } else {
            // With the interval at full width and nothing pending, the byte skips the coder and is
            // packed bit-reversed, as eight plain bits in the stream.
            if (0xffff == rangeHigh && rangeLow == 0 && pendingBits == 0) {
                int reversed = reverseByte(0xFF & output);
                // write 8 bits packed
                bitWindow |= reversed << bitOffset;
                bitOffset += 8;
                if (bitOffset >= 32) {
                    bitOffset -= 32;
                    writeWord();
                    // Spill-over bits start the next word: from bitOffset 28 the byte ends at 36,
                    // four bits are stored, and reversed >>> 4 keeps the other four.
                    if (bitOffset > 0) {
                        bitWindow = reversed >>> 8 - bitOffset;
                    }
                }
                return false;
            } else {
                // Byte values 0..255 become symbols 1..256, leaving 0 as the escape.
                return encodeLarge(1280, output + 1);
            }
        }


        while (true) {
            int topBit = rangeLow >>> 15;
            // transmit all identical msbs

            while (true) {
                // A shared top bit is settled: emit it plus one complement bit per pending
                // underflow, then widen low with a 0 and high with a 1.
                if ((rangeHigh & 0x8000) != (rangeLow & 0x8000)) {
                    break;
                }

                rangeHigh &= ~0x8000;
                rangeHigh += rangeHigh + 1;

                writeBit(topBit);
                while ((0xffffffffL & pendingBits) > 0) {
                    --pendingBits;
                    writeBit(1 & ~topBit);
                }
                rangeLow &= ~0x8000;
                rangeLow += rangeLow;
                topBit = rangeLow >>> 15;
            }

            // rescale straddling intervals
            while (true) {
                // Low 01.. and high 10.. straddle the midpoint with no settled bit: drop the
                // second bit of both, keep the first, and defer one bit in pendingBits.
                if (!(0 == (rangeHigh & 0x4000)
                        && 0x4000 == (rangeLow & 0x4000))) {
                    break;
                }

                rangeHigh &= ~0x8000;
                rangeHigh <<= 1;
                rangeLow <<= 1;

                rangeHigh |= 0x8000;
                rangeHigh |= 1;
                rangeLow &= ~0x8000;
                ++pendingBits;
            }

            break;
        }

        return escaped;
    }

    /**
     * decodeLarge reads what this writes, returning the slot index + 1.
     */
    private boolean encodeLarge(int modelIndex, int symbol) {
        boolean escaped;
        int total = modelIndex - 2 * 512;
        int index;
        // Unsigned check. Symbols 1..total use slots 0..total-1, and 0 or anything above total is
        // coded in slot 0 and returns true.
        if (0 == symbol || (0xffffffffL & symbol) > (0xffffffffL & total)) {
            symbol = 0;
            index = 0;
        } else {
            index = symbol - 1;
        }
        escaped = 0 == symbol;

        int range = rangeHigh + 1 - rangeLow;
        rangeHigh = rangeLow - 1 + range * (index + 1) / (total);
        rangeLow += range * index / total;

        while (true) {
            int topBit = rangeLow >>> 15;
            // transmit all identical msbs

            while (true) {
                if ((rangeHigh & 0x8000) != (rangeLow & 0x8000)) {
                    break;
                }

                rangeHigh &= ~0x8000;
                rangeHigh += rangeHigh + 1;

                writeBit(topBit);
                while ((0xffffffffL & pendingBits) > 0) {
                    --pendingBits;
                    writeBit(1 & ~topBit);
                }
                rangeLow &= ~0x8000;
                rangeLow += rangeLow;
                topBit = rangeLow >>> 15;
            }

            // rescale straddling intervals
            while (true) {
                if (!(0 == (rangeHigh & 0x4000)
                        && 0x4000 == (rangeLow & 0x4000))) {
                    break;
                }

                rangeHigh &= ~0x8000;
                rangeHigh <<= 1;
                rangeLow <<= 1;

                rangeHigh |= 0x8000;
                rangeHigh |= 1;
                rangeLow &= ~0x8000;
                ++pendingBits;
            }

            break;
        }

        return escaped;
    }

    //endregion compression

    private static int[] bitReverse4 = new int[]{
            0,
            8,
            4,
            12,
            2,
            10,
            6,
            14,
            1,
            9,
            5,
            13,
            3,
            11,
            7,
            15,
    };

    /**
     * Reverses 8 bits by swapping nibbles, each reversed through bitReverse4, so 0x01 gives 0x80.
     * value must be 0..255 or the high-nibble lookup goes out of range.
     */
    protected static int reverseByte(int value) {
        int lowBits = bitReverse4[0xf & value];
        return bitReverse4[value >>> 4] | (lowBits << 4);
    }

    private int readBit() {
        int output = 0x01 & (bitWindow >>> bitOffset);
        bitOffset += 1;
        if (bitOffset >= 32) {
            bitOffset -= 32;
            shiftWindow();
        }
        return output;
    }

    private void writeBit(int bit) {
        bit &= 01;

        // Clearing first overwrites any stale bit at the cursor.
        bitWindow &= ~(1 << bitOffset);
        bitWindow |= bit << bitOffset;

        bitOffset += 1;
        if (bitOffset >= 32) {
            bitOffset -= 32;
            writeWord();
        }
    }

    protected int bitWindow = 0;
    protected int bitOffset = 0;
    /**
     * Word index of bitWindow; the bit cursor is position * 32 + bitOffset, with bitOffset in
     * 0..31.
     */
    protected int position = 0;
    protected int[] buffer = null;
    /**
     * Cached buffer[position + 1] for reads that cross a word boundary.
     */
    protected int nextWord = 0;
    protected int capacity = 0;
    /**
     * Byte count of the data given to load.
     */
    private int length;

    private void loadWindow() {
        this.ensureCapacity();
        bitWindow = buffer[position];
        nextWord = buffer[position + 1];
    }

    private void refreshWindow() {
        bitWindow = buffer[position];
        nextWord = buffer[position + 1];
    }

    /**
     * Jumps to an absolute bit position and reloads the window; it undoes the code peek in
     * decodeValue and decodeLarge.
     */
    private void seekBit(int bitPosition) {
        int wordIndex = ((bitPosition) >>> 5);
        position = wordIndex;
        bitOffset = bitPosition & 0x1F;
        this.refreshWindow();
    }

    protected final int getBitPosition() {
        int offset = bitOffset;
        return (position << 5) + offset;
    }

    /**
     * Returns 15 bits with the first read as most significant: doubling moves stream bit i to bit
     * i + 1, and reversing the low 16 bits through nibble lookups sends it to bit 14 - i.
     */
    private int read15Bits() {
        int value = bitWindow >>> bitOffset;
        if (bitOffset > 17) { // take the remaining bits from the next word
            value |= nextWord << (32 - bitOffset);
        }

        value = value + value;

        int result = (bitReverse4[0x0f & (value >>> 12)] | (bitReverse4[0x0f & (value >>> 8)] << 4))
                | ((bitReverse4[0x0f & (value >>> 4)]) << 8)
                | ((bitReverse4[0x0f & value]) << 12);

        bitOffset += 15;
        if (bitOffset >= 32) {
            bitOffset -= 32;
            shiftWindow();
        }
        return result;
    }

    /**
     * ensureCapacity runs after the increment so buffer[position + 1] is in range for the nextWord
     * load.
     */
    private void writeWord() {
        ++position;
        ensureCapacity();
        buffer[position - 1] = bitWindow;

        bitWindow = nextWord;
        nextWord = buffer[position + 1];
    }

    private void shiftWindow() {
        ++position;
        bitWindow = nextWord;

        // past the end of the buffer the next word reads as zero
        if ((0xffffffffL & (position + 1)) >= buffer.length) {
            nextWord = 0;
            return;
        }

        nextWord = buffer[position + 1];
    }

    /**
     * Keeps both window words in range, growing to twice position rounded up to a multiple of 16:
     * position 0 gives 32 words, and position 40 gives (47 + 1) * 2 = 96.
     */
    private void ensureCapacity() {
        if (position + 2 > (capacity & 0xFFFFFFFFL)) {
            resize(((position | 0xf) + 1) << 1);
        }
    }

    private void resize(int newCapacity) {
        int[] oldBuffer = null;
        int oldCapacity = 0;

        if (buffer != null) {
            oldBuffer = buffer;
            oldCapacity = capacity;
        }

        capacity = newCapacity;
        buffer = new int[capacity];

        if (null != oldBuffer) {
            int copyLength = ((0xffffffffL & oldCapacity) < (0xffffffffL & capacity)) ? oldCapacity : capacity;
            System.arraycopy(oldBuffer, 0, buffer, 0, copyLength);
        }
    }



    /**
     * Number of available models in {@code models}.
     */
    protected int modelCount = 0;

    /**
     * Each model represents a symbol set - the models are created dynamically when required.
     */
    protected FrequencyModel[] models = null;

    /**
     * Size parameter used when constructing new models.
     */
    protected int modelSize = 8191;

    /**
     * State flag.
     */
    protected boolean decoding = false;

    protected boolean ready;

    /**
     * Used to count bits written out but equally when reading this can be used to keep track of zero deficiency.
     */
    protected int pendingBits = 0;

    /**
     * Indexed by the XOR of two top nibbles; yields its leading zeros within four bits, i.e. how
     * many leading bits the bounds share.
     */
    private static int[] shiftTable = new int[]{
            4,
            3,
            2,
            2,
            1,
            1,
            1,
            1,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
    };
    /**
     * Entry n clears the top n bits of both 16-bit halves, e.g. entry 1 is 0x7FFF7FFF.
     */
    private static int[] rangeMasks = new int[]{
            -1,
            2147450879,
            1073692671,
            536813567,
            268374015,
    };
    /**
     * Starts as the full 0..0xffff interval, the state in which model-0 bytes are written
     * directly.
     */
    protected int rangeHigh = 0xffff;
    protected int code = 0;
    protected int rangeLow = 0x0000;
}
