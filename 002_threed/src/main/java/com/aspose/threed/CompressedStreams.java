/*
 * Serves pre-decoded value streams through cursors: each array has its own read position, and
 * every read method returns the element at that position and then advances it. beginDecoding
 * zeroes all positions, creates a TreeEncoder bound to this instance the first time, and returns
 * the table it builds. A repeated call therefore decodes the same data again from the start.
 */
package com.aspose.threed;

final class CompressedStreams {
    private int[][] symbolTables;
    private int[] seqValues;
    private int[] cValues;
    private int[] dValues;
    private long[][] longTables;
    private int[] bitWords;
    private int[] gValues;
    private int[] hValues;
    private int seqPos;
    /**
     * One cursor per table, so symbolTables and longTables are indexed 0 to 7 by readSymbol and
     * readLong.
     */
    private int[] tablePos = new int[8];
    private int cPos;
    private int dPos;
    private int[] longPos = new int[8];
    private int wordPos;
    private int gPos;
    private int hPos;
    private TreeEncoder decoderState;

    public CompressedStreams(int[][] symbolTables, int[] seqValues, int[] cValues, int[] dValues,
                             long[][] longTables, int[] bitWords, int[] gValues, int[] hValues) {
        this.symbolTables = symbolTables;
        this.seqValues = seqValues;
        this.cValues = cValues;
        this.dValues = dValues;
        this.longTables = longTables;
        this.bitWords = bitWords;
        this.gValues = gValues;
        this.hValues = hValues;
    }

    /**
     * Resets all read positions and decodes the streams from the start.
     */
    public final AttributeTable beginDecoding() {
        if (this.decoderState == null) {
            this.decoderState = new TreeEncoder(this);
        }
        for (int i = 0; i < 8; i++) {
            this.tablePos[i] = 0;
            this.longPos[i] = 0;
        }
        this.seqPos = 0;
        this.cPos = 0;
        this.dPos = 0;
        this.wordPos = 0;
        this.gPos = 0;
        this.hPos = 0;
        return decoderState.buildTable();
    }

    public final int readSymbol(int table) {
        return symbolTables[table][tablePos[table]++];
    }

    /**
     * Unlike the other readers, running off the end returns -1 instead of failing with an array
     * index exception.
     */
    public final int readSeqValue() {
        if (seqPos >= seqValues.length) {
            return -1;
        }
        return seqValues[seqPos++];
    }

    public final int readCValue() {
        return cValues[cPos++];
    }

    public final int readDValue() {
        return dValues[dPos++];
    }

    public final long readLong(int table) {
        return longTables[table][longPos[table]++];
    }

    /**
     * Copies the next bitCount bits into the bit set, or empties it when no words are left.
     */
    public final void copyBits(IntBitSet bitSet, int bitCount) {
        if (wordPos < bitWords.length) {
            bitSet.grow(bitCount);
            // number of 32-bit words holding bitCount bits
            int wordCount = bitCount + 32 - 1 >> 5;
            System.arraycopy(bitWords, wordPos, bitSet.getWords(), 0, wordCount);
            wordPos += wordCount;
        } else {
            // With no words left the set is grown to zero bits and no word is consumed.
            bitSet.grow(0);
        }
    }

    public final int readGValue() {
        return gValues[gPos++];
    }

    public final int readHValue() {
        return hValues[hPos++];
    }
}
