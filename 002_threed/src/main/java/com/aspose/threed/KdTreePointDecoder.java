/*
 * Decodes a kd-tree-coded set of integer elements into a PackedChannelBuffer, one frame per
 * element with alphabetSize components. decode reads the code length and element count, starts
 * four bit streams, then walks the tree with an explicit stack. Each node holds an element count,
 * the last split axis and a depth that indexes rows of prefixes (known high bits per axis) and
 * counts (known bit count per axis). A node either emits its elements, reads the remaining low
 * bits of at most two elements, or splits on the next unknown bit of one axis.
 */
package com.aspose.threed;

import java.util.Stack;

final class KdTreePointDecoder {
    private int[] order;
    private int maxCodeLength;
    private int writtenCount;
    private int totalCount;
    private int alphabetSize;
    private BitReader valueCoder;
    private DracoBitDecoder coder;
    private BitReader rawCoder;
    private BitReader splitCoder;
    private int compressionLevel;
    private int[] tempRow;
    private int[][] prefixes;
    private int[][] counts;

    /**
     * Levels 0-1 use BitReader, 2-3 RansBitDecoder and 4-6 ChunkedBitReader; level 6 also changes
     * symbol choice. Depth rises by at most one per known bit, and each symbol has at most 32
     * bits, so 32 * alphabetSize + 1 rows suffice.
     */
    public KdTreePointDecoder(int compressionLevel, int alphabetSize) {
        this.compressionLevel = compressionLevel;
        this.alphabetSize = alphabetSize;
        this.tempRow = new int[alphabetSize];
        this.order = new int[alphabetSize];
        this.prefixes = new int[32 * alphabetSize + 1][];
        this.counts = new int[32 * alphabetSize + 1][];
        for (int d = 0; d < this.prefixes.length; d++) {
            this.prefixes[d] = new int[alphabetSize];
            this.counts[d] = new int[alphabetSize];
        }
        switch (compressionLevel) {
            case 0:
            case 1: {
                this.coder = new BitReader();
                break;
            }
            case 2:
            case 3: {
                this.coder = new RansBitDecoder();
                break;
            }
            case 4:
            case 5:
            case 6: {
                this.coder = new ChunkedBitReader();
                break;
            }
            default: {
                throw new IllegalStateException("Invalid compression level.");
            }
        }
        this.valueCoder = new BitReader();
        this.rawCoder = new BitReader();
        this.splitCoder = new BitReader();
    }

    public final void decode(DataReader reader, PackedChannelBuffer buf)
            throws DataFormatException {
        this.maxCodeLength = reader.readInt();
        // Values are rebuilt in int lanes, so more than 32 bits per component is rejected as
        // malformed.
        if (this.maxCodeLength > 32) {
            throw new DataFormatException();
        }
        this.totalCount = reader.readInt();
        // An empty set returns before any bit stream is started.
        if (this.totalCount == 0) {
            return;
        }
        this.writtenCount = 0;
        this.coder.startDecoding(reader);
        this.valueCoder.startDecoding(reader);
        this.rawCoder.startDecoding(reader);
        this.splitCoder.startDecoding(reader);
        int frameCount = this.totalCount;
        // Fresh zeroed level-0 rows mean decoding starts with no known bits and a zero prefix on
        // every axis; deeper rows are copied from their parent before use.
        this.prefixes[0] = new int[this.alphabetSize];
        this.counts[0] = new int[this.alphabetSize];
        Node initialNode = new Node(frameCount, 0, 0);
        Stack<Node> pending = new Stack<Node>();
        pending.push(initialNode);
        // Depths on the stack strictly increase from bottom to top, because popping the deepest
        // node pushes at most depths d and d+1. As a result, no two pending nodes share a prefixes
        // or counts row, and a row is rewritten only after its owner is popped.
        while (!pending.isEmpty()) {
            Node next = pending.peek();
            pending.pop();
            int length = next.count;
            int symbol = next.symbol;
            int level = next.depth;
            int[] prefix = this.prefixes[level];
            int[] c = this.counts[level];
            if (length > frameCount) {
                throw new DataFormatException();
            }
            // Level 6 may pick another axis; an index of alphabetSize or more, which the 4 raw
            // bits can produce, is rejected.
            symbol = this.chooseSymbol(length, c, symbol);
            if (symbol >= this.alphabetSize) {
                throw new DataFormatException();
            }
            int bits = c[symbol];

            /* 所有位都已读取, 直接输出前缀 */
            if (this.maxCodeLength - bits == 0) {
                // The chosen axis has all maxCodeLength bits known, so each element is written as
                // the prefix itself.
                for (int i = 0; i < length; i++) {
                    buf.packAndDecode(prefix);
                    buf.advanceFrame();
                    this.writtenCount++;
                }
            } else if (length <= 2) {
                // order lists the axes starting at the chosen one, each next index coming from
                // DracoHeader.nextIndexWrapped.
                this.order[0] = symbol;
                for (int i = 1; i < this.alphabetSize; i++) {
                    this.order[i] = DracoHeader.nextIndexWrapped(this.order[i - 1], this.alphabetSize);
                }
                for (int i = 0; i < length; i++) {
                    for (int k = 0; k < this.alphabetSize; k++) {
                        this.tempRow[this.order[k]] = 0;
                        // Each axis reads exactly its unknown low bits; for example, 10-bit codes
                        // with 3 known bits read 7 bits, which are then ORed under the prefix.
                        int delta = this.maxCodeLength - c[this.order[k]];
                        if (delta != 0) {
                            this.tempRow[this.order[k]] = this.valueCoder.decodeBits(delta);
                        }
                        this.tempRow[this.order[k]] = prefix[this.order[k]] | this.tempRow[this.order[k]];
                    }

                    buf.packAndDecode(this.tempRow);
                    buf.advanceFrame();
                    this.writtenCount++;
                }
            } else {
                if (this.writtenCount > this.totalCount) {
                    throw new DataFormatException();
                }
                // Bit for the highest unknown position of the axis: with 10-bit codes and 0 known
                // bits this is 1 << 9 = 512, which the upper child's prefix gets added.
                int half = 1 << this.maxCodeLength - bits - 1;

                System.arraycopy(prefix, 0, this.prefixes[level + 1], 0, this.alphabetSize);
                this.prefixes[level + 1][symbol] += half;
                int log = DracoHeader.floorLog2(length);
                // The split offset is read with floorLog2(length) bits and may not exceed
                // length/2.
                int rawSubLen = this.coder.decodeBits(log);
                if (rawSubLen > length / 2) {
                    throw new DataFormatException();
                }
                // Length 7 with offset 1 gives bigHalf 3 - 1 = 2 and smallHalf 5; the split bit
                // below then decides which child gets which count.
                int bigHalf = length / 2;
                bigHalf -= rawSubLen;
                int smallHalf = length - bigHalf;
                if (bigHalf != smallHalf) {
                    // read one bit from the split coder, 0 once its data is exhausted
                    BitReader splitReader = this.splitCoder;
                    // Reads one split bit inline, taking the most significant bit of each 32-bit
                    // word first.
                    int mask = 1 << 31 - splitReader.bitOffset;
                    int splitBit;
                    if (splitReader.wordIndex == splitReader.words.length) {
                        splitBit = 0;
                    } else {
                        int current = (splitReader.words[splitReader.wordIndex] & mask) != 0 ? 1 : 0;
                        splitReader.bitOffset++;
                        if (splitReader.bitOffset == 32) {
                            splitReader.wordIndex++;
                            splitReader.bitOffset = 0;
                        }
                        splitBit = current;
                    }
                    // A 0 bit swaps the halves, so bigHalf 2 / smallHalf 5 becomes 5 / 2.
                    if (splitBit == 0) {
                        int p = bigHalf;
                        bigHalf = smallHalf;
                        smallHalf = p;
                    }
                }

                // The split bit becomes known for both children: the lower child stays at this
                // depth with the incremented row, and the upper child moves one deeper with the
                // copied counts and the raised prefix.
                this.counts[level][symbol]++;
                System.arraycopy(this.counts[level], 0, this.counts[level + 1], 0, this.alphabetSize);
                if (bigHalf != 0) {
                    pending.push(new Node(bigHalf, symbol, level));
                }
                // Pushed last so the upper child is popped first; empty children are never pushed.
                if (smallHalf != 0) {
                    pending.push(new Node(smallHalf, symbol, level + 1));
                }
            }
        }
    }

    /**
     * Levels other than 6 take the axis after the previous one. Level 6 picks the axis with the
     * fewest known bits (lowest index on ties) for fewer than 64 elements, and otherwise reads the
     * axis as 4 raw bits.
     */
    private int chooseSymbol(int count, int[] counts, int iterator) {
        boolean pickByCount = this.compressionLevel == 6;
        if (!pickByCount) {
            return DracoHeader.nextIndexWrapped(iterator, this.alphabetSize);
        }
        int symbol = 0;
        if (count < 64) {
            for (int k = 1; k < this.alphabetSize; k++) {
                if (counts[symbol] > counts[k]) {
                    symbol = k;
                }
            }
        } else {
            symbol = this.rawCoder.decodeBits(4);
        }
        return symbol;
    }

    /**
     * Pending subtree to decode: number of elements, symbol and depth.
     */
    final static class Node {
        public int count;
        public int symbol;
        public int depth;

        public Node(int count, int symbol, int depth) {
            this.count = count;
            this.symbol = symbol;
            this.depth = depth;
        }
    }
}
