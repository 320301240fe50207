/*
 * Implements a binary range coder over a 16-bit interval [rangeLow, rangeHigh], reading and
 * writing bits least-significant first within 32-bit words of an int buffer. load fills the buffer
 * from a MetadataBlock, and readByte or decodeSymbol then consume it; encodeBit produces bits
 * through writeBit and advance, and flush stores the last partial word. All of these share the bit
 * position (wordIndex, bitOffset), the cached currentWord and nextWord, the interval, and
 * pendingBits. Model index 0 codes a raw byte, indices above 1024 code count-1024 equally likely
 * symbols, and 1..1024 use an adaptive FrequencyModel that is created lazily.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Convert;

class RangeCoder {
    /**
     * Bit-reversed value of each 4-bit index, e.g. 1 (0001) maps to 8 (1000) and 3 maps to 12.
     */
    private static int[] reverseNibbles = new int[] { 0, 8, 4, 12, 2, 10, 6, 14,
            1, 9, 5, 13, 3, 11, 7, 15 };

    /**
     * Indexed by the XOR of the top four bits of low and high, it gives how many of those leading
     * bits match, e.g. XOR 0 gives 4, 1 gives 3, and 8..15 give 0.
     */
    private static int[] shiftTable = new int[] { 4, 3, 2, 2, 1, 1, 1, 1, 0, 0,
            0, 0, 0, 0, 0, 0 };

    /**
     * Entry n clears the top n bits of each 16-bit half, so a left shift by n cannot carry from
     * the lower half into the upper one.
     */
    private static int[] maskTable = new int[] { 0xFFFFFFFF, 0x7FFF7FFF,
            0x3FFF3FFF, 0x1FFF1FFF, 0x0FFF0FFF };

    protected boolean hasData;

    protected int[] buffer = null;

    protected int bufferCapacity = 0;

    /**
     * Byte length of the loaded block, against which remainingBytes measures.
     */
    private int dataLength;

    /**
     * Together with bitOffset (kept in 0..31) this forms the bit position wordIndex * 32 +
     * bitOffset.
     */
    protected int wordIndex = 0;

    /**
     * Working copy of buffer[wordIndex]; written bits stay here until advance stores the word.
     */
    protected int currentWord = 0;

    /**
     * Copy of buffer[wordIndex + 1], used when a read crosses a word boundary.
     */
    protected int nextWord = 0;

    protected int bitOffset = 0;

    /**
     * A full range with zero rangeLow and pendingBits is the state that enables the raw-byte fast
     * paths.
     */
    protected int rangeHigh = 0x0FFFF;

    protected int code = 0x00;

    protected int rangeLow = 0x00;

    /**
     * Count of deferred underflow bits: the encoder emits them as the complement of the next
     * resolved bit, and the decoder skips them.
     */
    protected int pendingBits = 0;

    protected FrequencyModel[] models = null;

    protected int modelCount = 0;

    protected boolean initialized;

    /**
     * Evaluates to 8191 and is passed to each new FrequencyModel.
     */
    protected int modelLimit = (2 << 12) - 1;

    public RangeCoder() {
        this.initialized = false;
    }

    public final int remainingBytes() {
        // Bits consumed shifted right by 3 gives bytes consumed, e.g. position 100 gives byte 12.
        int position = getPosition(), bytePos = position >>> 3;

        return (int) (dataLength - bytePos);
    }

    public final byte[] toByteArray() {
        byte[] result = new byte[remainingBytes()];

        // Copies remainingBytes bytes starting at the byte offset that equals getPosition() >>> 3.
        Convert.blockCopy(
                buffer,
                // byte offset of the current read position
                (bitOffset >> 3) + (wordIndex << 2),
                result, 0, result.length);

        return result;
    }

    public final void load(MetadataBlock block) {
        this.dataLength = block.length;
        // Only a nonzero length resizes, to the word count rounded up plus five spare words, e.g.
        // 10 bytes gives 3 + 5 = 8 words.
        if (0 < (0x00000000FFFFFFFFL & dataLength))
            resize((((dataLength + 3) >>> 2)) + 0x05);

        if (block.data.length > 0)
            System.arraycopy(block.data, 0, this.buffer, 0,
                    block.data.length);

        wordIndex = 0;
        bitOffset = 0;

        // Caches the first two words; with no buffer, ensureCapacity allocates one.
        loadWords();

    }

    public final void flush() {

        // Only a partly filled word is pending, and advance writes it back to the buffer.
        if (bitOffset > 0) {
            bitOffset = 0;
            advance();
        }

    }

    protected final void ensureLoaded() {
        if (buffer == null) {
            loadWords();
        }
    }

    protected final int readByte() {
        ensureLoaded();

        // fast path for no contention
        int result;
        // With a full range and no pending bits, a byte is stored as 8 plain bits; if bitOffset is
        // above 24, the rest come from nextWord, e.g. at 28 four bits come from each word.
        if (0xFFFF == rangeHigh && 0x00 == rangeLow && 0x00 == pendingBits) {
            // read a whole byte directly
            result = (currentWord >>> bitOffset);

            if (bitOffset > 24)
                result |= nextWord << (32 - bitOffset);

            result &= 0x0FF;

            bitOffset += 8;
            if (bitOffset >= 32) {
                bitOffset -= 32;
                skipWord();
            }
        } else
            // pending range state, use the slower symbol decoding instead
            result = reverseByte(decodeLarge(1280) - 1);

        return result;

    }

    protected final int decodeSymbol(int modelIndex) throws Exception {
        ensureLoaded();

        if (modelIndex == 0)
            return (decodeLarge(1280));
        else if (1024 < (modelIndex & 0x00000000FFFFFFFFL))
            return (decodeLarge(modelIndex));

        // The position is saved because the bits read below only build the 16-bit code, and seek
        // restores it so that only the fixBit bits resolved later advance the stream.
        int position = getPosition();

        this.code = readBit();

        // Skips the deferred underflow bits, so the code is the first bit followed by the 15 bits
        // after them.
        this.bitOffset = this.bitOffset + pendingBits;
        while (this.bitOffset >= 32) {
            this.bitOffset -= 32;

            skipWord();
        }

        int second = readCode();
        this.code <<= 15;
        this.code |= second;

        seek(position);

        // get model
        FrequencyModel model = this.getModel(modelIndex);

        // get cumulative frequency
        int totalFrequency = model.totalFrequency();

        // compute new range
        int range = rangeHigh + 1 - rangeLow;

        // The code's offset in the interval is scaled to a cumulative count, e.g. range 0x10000,
        // total 4, code 0x8000 and low 0 give (4 * 0x8001 - 1) / 0x10000 = 2.
        int symbol = model.findSymbol((totalFrequency * (1 + this.code - rangeLow) - 1)
                / range);

        int start = model.cumulativeFrequency(symbol);
        int frequency = model.frequency(symbol);

        int low = rangeLow;
        // The same integer narrowing as in encodeBit, which keeps encoder and decoder intervals
        // identical.
        int high = low - 1 + range * (start + frequency) / totalFrequency;
        low = low + range * start / totalFrequency;

        model.update(symbol);

        // pack low into the upper and high into the lower 16 bits
        int value = low << 16 | high;

        // shift MSBs that match
        int fixBit = shiftTable[(low >>> 12 ^ high >>> 12) & 0x0F];

        // Shifts out up to four matching leading bits at once, shifting zeros into low and ones
        // into high, as the encoder does.
        int bit = ((value & maskTable[fixBit]) << fixBit) | ((1 << fixBit) - 1);

        int test = 0x80008000 & bit;

        // while the MSBs of low and high still match
        while (0 == test || 0x80008000 == test) {
            bit = ((0x7FFF7FFF & bit) << 1) | 1;

            test = 0x80008000 & bit;

            fixBit++;
        }

        int msb = test;

        // Once any bit is resolved, the deferred underflow bits belong to it and are skipped too.
        if (fixBit > 0) {
            fixBit += pendingBits;
            pendingBits = 0;
        }

        test = 0x40004000 & bit;
        int underflow = 0;
        // while there's underflow in the second MSB
        while (test == 0x40000000) {
            int masked = bit & 0x3FFF3FFF;
            bit = (masked + masked) | 1;

            test = 0x40004000 & bit;

            underflow++;
        }

        pendingBits += underflow;

        bit |= msb;

        rangeLow = bit >>> 16;
        rangeHigh = (bit) & 0x0FFFF;

        // The stream advances only by the resolved bits.
        bitOffset += fixBit;

        while (this.bitOffset >= 32) {
            this.bitOffset -= 32;
            skipWord();
        }

        return (symbol);
    }

    protected final FrequencyModel getModel(int index) {
        // Grows the array to index + 37 slots, keeping existing models.
        if ((index & 0x0FFFFFFFFL) >= (modelCount & 0x0FFFFFFFFL)) {
            FrequencyModel[] old = models;
            models = new FrequencyModel[index + 37];

            if (old != null)
                System.arraycopy(old, 0, models, 0, modelCount);

            modelCount = index + 37;
        }

        if (null == models[index]) {
            // Only indices 1..1024 get a lazily made FrequencyModel; any other slot stays null.
            if (index != 0
                    && 1024 >= (index & 0x00000000FFFFFFFFL)) {
                models[index] = new FrequencyModel(modelLimit);

                if (null == models[index])
                    throw new OutOfMemoryError();
            }
        }

        return models[index];
    }

    /**
     * Decodes one of count - 1024 equally likely symbols numbered 1..n, e.g. 1280 gives 256, using
     * the same code assembly as decodeSymbol.
     */
    private int decodeLarge(int count) {
        int position = getPosition();

        this.code = readBit();

        this.bitOffset = this.bitOffset + pendingBits;
        while (this.bitOffset >= 32) {
            this.bitOffset -= 32;
            skipWord();
        }

        int second = readCode();
        this.code <<= 15;
        this.code |= second;

        seek(position);

        int fixBit, test, bit, i;

        count -= 0x400;

        int range = rangeHigh + 1 - rangeLow;

        int symbol = (count * (1 + this.code - rangeLow) - 1) / range + 1;

        int start = symbol - 1;

        // compute new range
        int low = rangeLow;
        int high = low - 1 + range * (start + 1) / count;
        low = low + range * start / count;

        // pack low into the upper and high into the lower 16 bits
        bit = low << 16 | high;

        // shift MSBs that match
        int table = (low >>> 12 ^ high >>> 12) & 0x0F;
        fixBit = shiftTable[table];

        bit = ((bit & maskTable[fixBit]) << fixBit) | ((1 << fixBit) - 1);

        // A second table lookup removes up to four more matching bits before the one-bit loop.
        table = (bit >>> 12 ^ bit >>> 28) & 0x0F;

        int fixOther = shiftTable[table];
        bit &= maskTable[fixOther];
        bit <<= fixOther;

        fixBit += fixOther;

        int opt = ((1 << fixOther) - 1);
        bit |= opt;

        test = 0x80008000 & bit;

        // while the MSBs of low and high still match
        while (0 == test || 0x80008000 == test) {
            bit = ((0x7FFF7FFF & bit) << 1) | 1;

            test = 0x80008000 & bit;

            fixBit++;
        }

        int msb = test;

        if (fixBit > 0) {
            fixBit += pendingBits;
            pendingBits = 0;
        }

        test = 0x40004000 & bit;
        i = 0;
        // while there's underflow in the second MSB
        while (test == 0x40000000) {
            int masked = bit & 0x3FFF3FFF;
            bit = (masked + masked) | 1;

            test = 0x40004000 & bit;

            i++;
        }

        pendingBits += i;

        bit |= msb;

        rangeLow = bit >>> 16;
        rangeHigh = (bit) & 0x0FFFF;

        bitOffset += fixBit;

        while (this.bitOffset >= 32) {
            this.bitOffset -= 32;
            skipWord();
        }
        return symbol;
    }

    /**
     * Returns true only when the escape symbol 0 was coded.
     */
    protected final boolean encodeBit(int modelIndex, int symbol) throws Exception {
        ensureLoaded();

        if (modelIndex == 0) {
            // fast path for no contention
            if (0xFFFF == rangeHigh
                && 0x00 == rangeLow
                && 0x00 == pendingBits) {

                symbol &= 0x0FF;
                // store byte
                symbol = reverseByte(symbol);

                // The reversed byte goes in at bitOffset; on overflow the high bits that did not
                // fit move into the new word, e.g. at 28 the low 4 bits fill bits 28..31 and
                // symbol >>> 4 starts the next word.
                currentWord |= symbol << bitOffset;

                bitOffset += 8;
                if (bitOffset >= 32) {
                    bitOffset -= 32;
                    advance();

                    if (bitOffset > 0)
                        currentWord = symbol >>> (8 - bitOffset);
                }

                return (false);
            } else
                return (encodeLarge(1280, symbol + 1));
        } else if (1024 < (0xFFFFFFFFL & modelIndex)) {

            return (encodeLarge(modelIndex, symbol));
        }

        // get model
        FrequencyModel model = this.getModel(modelIndex);

        // get cumulative frequency
        int totalFrequency = model.totalFrequency(), start = model
                .cumulativeFrequency(symbol), frequency = model
                .frequency(symbol);

        // A symbol the model has not seen is coded as escape 0.
        if (frequency == 0) {
            // choose escape symbol then
            symbol = 0;

            start = model.cumulativeFrequency(symbol);
            frequency = model.frequency(symbol);
        }

        boolean zero = false;
        if (symbol == 0)
            zero = true;

        // compute new range
        int range = rangeHigh + 1 - rangeLow;

        // E.g. range 0x10000, start 1, frequency 1 and total 4 give high 0x7FFF and low 0x4000;
        // the loop below then writes a 0 and widens to 0x8000..0xFFFF.
        rangeHigh = rangeLow + (range * (start + frequency))
                / totalFrequency - 1;
        rangeLow += (range * start) / totalFrequency;

        model.update(symbol);

        int i = (rangeLow >>> 15);

        // emit matching MSBs followed by the pending underflow bits
        while ((rangeHigh & 0x8000) == (rangeLow & 0x8000)) {
            rangeHigh &= ~0x8000;
            rangeHigh += (rangeHigh + 1);

            writeBit(i);

            // Each deferred underflow bit is written as the complement of the bit just resolved.
            while ((0x00000000FFFFFFFFL & pendingBits) > 0L) {
                --pendingBits;
                writeBit(~i & 1);
            }

            rangeLow &= ~0x8000;
            rangeLow = (rangeLow + rangeLow);
            i = (rangeLow >>> 15);
        }

        // underflow: count it as pending
        while (0 == (rangeHigh & 0x4000) && 0x4000 == (rangeLow & 0x4000))

        {
            rangeHigh &= ~(0x8000);
            rangeHigh <<= 1;
            rangeLow <<= 1;

            rangeHigh |= 0x8000;
            rangeHigh |= 0x01;
            rangeLow &= ~0x8000;

            ++pendingBits;
        }

        return (zero);
    }

    private boolean encodeLarge(int count, int symbol) {
        int range, start, i;

        boolean zero = false;
        count = count - 0x400;

        // The unsigned comparison sends symbols above count - 1024, and negative ones, to escape 0
        // with start 0; so does symbol 0 itself.
        if (symbol == 0 || (0x00000000FFFFFFFFL & (symbol)) > (0x00000000FFFFFFFFL & count)) {
            symbol = 0;
            start = 0;
        } else
            start = symbol - 1;

        if (symbol == 0)
            zero = true;

        range = rangeHigh + 1 - rangeLow;

        // Every symbol has width 1/count, so start = symbol - 1 gives slot symbol - 1.
        rangeHigh = rangeLow + range * (start + 1) / count - 1;

        rangeLow += range * start / count;

        i = (rangeLow >>> 15);

        // emit matching MSBs followed by the pending underflow bits
        while ((rangeHigh & 0x8000) == (rangeLow & 0x8000)) {
            rangeHigh &= ~0x8000;
            rangeHigh += (rangeHigh + 1);

            writeBit(i);

            while ((0x00000000FFFFFFFFL & pendingBits) > 0L) {
                --pendingBits;
                writeBit(~i & 1);
            }

            rangeLow &= ~0x8000;
            rangeLow = (rangeLow + rangeLow);
            i = (rangeLow >>> 15);
        }

        // underflow: count it as pending
        while (0 == (rangeHigh & 0x4000) && 0x4000 == (rangeLow & 0x4000)) {
            rangeHigh &= ~(0x8000);
            rangeHigh <<= 1;
            rangeLow <<= 1;

            rangeHigh |= 0x8000;
            rangeHigh |= 0x01;
            rangeLow &= ~0x8000;

            ++pendingBits;
        }

        return (zero);
    }

    protected static int reverseByte(int b) {
        // E.g. 0x01 gives 0x80, and 0x1F gives 0xF0 | 0x08 = 0xF8; b must fit in 8 bits for the
        // upper lookup to stay in range.
        return (reverseNibbles[b & 0x0F] << 4 | reverseNibbles[(b >>> 4)]);
    }

    private int readBit() {
        int result;

        // Bits are taken from the least significant end of each word first.
        result = ((currentWord >>> bitOffset)) & 0x01;

        ++this.bitOffset;
        if (this.bitOffset >= 32) {
            this.bitOffset -= 32;
            skipWord();
        }

        return result;
    }

    private void writeBit(int value) {

        value &= 0x01;

        // clear bit
        currentWord &= ~(1 << (bitOffset));

        // set bit
        currentWord |= (value << bitOffset);

        ++this.bitOffset;
        if (this.bitOffset >= 32) {
            this.bitOffset -= 32;
            advance();
        }
    }

    private void loadWords() {
        ensureCapacity();
        this.currentWord = buffer[this.wordIndex];
        this.nextWord = buffer[this.wordIndex + 1];
    }

    /**
     * Unlike loadWords, this does no capacity check.
     */
    private void refreshWords() {
        this.currentWord = buffer[this.wordIndex];
        this.nextWord = buffer[this.wordIndex + 1];
    }

    private void seek(int position) {
        this.wordIndex = position >>> 5;
        this.bitOffset = position & 0x01F;

        refreshWords();
    }

    protected final int getPosition() {
        return (wordIndex << 5) + bitOffset;
    }

    private int readCode() {
        // Takes 16 bits from the position; beyond bit offset 17, currentWord holds fewer than 15,
        // so nextWord supplies the rest.
        int result = currentWord >>> bitOffset;

        if (bitOffset > 17)
            result |= nextWord << (32 - bitOffset);

        // After the shift and a 16-bit reversal, stream bit j lands at bit 14 - j, so the first of
        // these 15 bits becomes the most significant one.
        result <<= 1;

        // reverse the bit order of the 16 bit value
        result = reverseNibbles[(result >>> 12) & 0x0F]
                | reverseNibbles[(result >>> 8) & 0x0F] << 4
                | reverseNibbles[(result >>> 4) & 0x0F] << 8
                | reverseNibbles[(result) & 0x0F] << 12;

        this.bitOffset += 15;
        if (this.bitOffset >= 32) {
            this.bitOffset -= 32;
            skipWord();
        }

        return result;
    }

    private void advance() {
        ++this.wordIndex;
        // Grows the buffer first so that both buffer[wordIndex - 1] and buffer[wordIndex + 1] are
        // valid.
        ensureCapacity();

        this.buffer[this.wordIndex - 1] = this.currentWord;

        this.currentWord = nextWord;
        this.nextWord = buffer[this.wordIndex + 1];
    }

    private void skipWord() {
        ++this.wordIndex;
        this.currentWord = this.nextWord;

        int next = this.wordIndex + 1;
        // Past the buffer's end, nextWord reads as 0.
        if ((next & 0x0FFFFFFFFL) >= buffer.length)
            this.nextWord = 0;
        else
            this.nextWord = buffer[next];
    }

    private void ensureCapacity() {
        // Keeps wordIndex + 1 in range, growing to the index rounded up to a multiple of 16 and
        // doubled, e.g. wordIndex 20 gives 64.
        if ((this.wordIndex + 2) > (this.bufferCapacity & 0x0FFFFFFFFL))
            resize(((this.wordIndex | 0x0F) + 1) << 1);
    }

    private void resize(int newSize) {
        int[] old = null;
        int oldSize = 0;

        if (this.buffer != null) {
            old = this.buffer;
            oldSize = this.bufferCapacity;
        }

        this.bufferCapacity = newSize;
        this.buffer = new int[this.bufferCapacity];

        // Copies the smaller of the old and new sizes, so shrinking drops trailing words.
        if (old != null)
            System.arraycopy(
                    old,
                    0,
                    buffer,
                    0,
                    (oldSize & 0x0FFFFFFFFL) < (bufferCapacity & 0x0FFFFFFFFL) ? oldSize
                            : bufferCapacity);
    }
}
