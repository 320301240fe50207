package com.aspose.threed;

import java.util.Stack;

/**
 * Writes the rows of non-negative ints (one row per point) as the kd-tree KdTreePointDecoder reads:
 * each node splits its points on the next unknown bit of one column, and only the split sizes and
 * the low bits of small nodes are stored.
 */
final class KdTreePointEncoder {
    private final int compressionLevel;
    private final int columns;
    private DracoBitEncoder coder;
    private final DirectBitWriter valueCoder = new DirectBitWriter();
    private final DirectBitWriter rawCoder = new DirectBitWriter();
    private final DirectBitWriter splitCoder = new DirectBitWriter();

    public KdTreePointEncoder(int compressionLevel, int columns) {
        this.compressionLevel = compressionLevel;
        this.columns = columns;
        switch (compressionLevel) {
            case 0:
            case 1:
                this.coder = new DirectBitWriter();
                break;
            case 2:
            case 3:
                this.coder = new RansBitWriter();
                break;
            case 4:
            case 5:
            case 6:
                this.coder = new ChunkedBitWriter();
                break;
            default:
                throw new IllegalStateException("Invalid compression level.");
        }
    }

    /** A node of the tree: rows[start, start + count) of the data, the last column split, and how many high bits of each column are known. */
    private static final class Node {
        final int start, count, symbol;
        final int[] known;

        Node(int start, int count, int symbol, int[] known) {
            this.start = start;
            this.count = count;
            this.symbol = symbol;
            this.known = known;
        }
    }

    public void pack(int[][] data, int bitLength, DataWriter writer) {
        writer.writeInt(bitLength);
        writer.writeInt(data.length);
        if (data.length == 0)
            return;
        coder.reset();
        valueCoder.reset();
        rawCoder.reset();
        splitCoder.reset();
        int[][] rows = data.clone();
        Stack<Node> nodes = new Stack<>();
        nodes.push(new Node(0, rows.length, 0, new int[columns]));
        while (!nodes.isEmpty()) {
            Node node = nodes.pop();
            int[] known = node.known;
            int symbol = this.chooseSymbol(node.count, known, node.symbol);
            int bits = known[symbol];
            if (bitLength - bits == 0)
                continue;
            if (node.count <= 2) {
                for (int i = 0; i < node.count; i++) {
                    int[] row = rows[node.start + i];
                    for (int k = 0, axis = symbol; k < columns; k++, axis = DracoHeader.nextIndexWrapped(axis, columns)) {
                        int delta = bitLength - known[axis];
                        if (delta != 0)
                            valueCoder.encodeBits(delta, row[axis] & (int) ((1L << delta) - 1));
                    }
                }
                continue;
            }
            // rows with the bit clear first, then rows with it set
            int bit = 1 << (bitLength - bits - 1);
            int zeros = 0;
            for (int i = node.start, end = node.start + node.count; i < end; i++) {
                if ((rows[i][symbol] & bit) == 0) {
                    int[] t = rows[i];
                    rows[i] = rows[node.start + zeros];
                    rows[node.start + zeros] = t;
                    zeros++;
                }
            }
            int ones = node.count - zeros;
            coder.encodeBits(DracoHeader.floorLog2(node.count), node.count / 2 - Math.min(zeros, ones));
            if (zeros != ones)
                splitCoder.encodeBit(zeros < ones);
            int[] next = known.clone();
            next[symbol]++;
            if (zeros != 0)
                nodes.push(new Node(node.start, zeros, symbol, next));
            if (ones != 0)
                nodes.push(new Node(node.start + zeros, ones, symbol, next));
        }
        coder.endEncoding(writer);
        valueCoder.endEncoding(writer);
        rawCoder.endEncoding(writer);
        splitCoder.endEncoding(writer);
    }

    /** As KdTreePointDecoder picks it: level 6 takes the column with the fewest known bits (storing it for large nodes), the others go round the columns. */
    private int chooseSymbol(int count, int[] known, int previous) {
        if (this.compressionLevel != 6)
            return DracoHeader.nextIndexWrapped(previous, this.columns);
        int symbol = 0;
        for (int k = 1; k < this.columns; k++) {
            if (known[symbol] > known[k])
                symbol = k;
        }
        if (count >= 64)
            rawCoder.encodeBits(4, symbol);
        return symbol;
    }
}
