/*
 * readRaw dispatches on a leading codec byte and returns the raw values that PredictiveDecoder
 * then works on. Codecs 2 and 3 read their probability tables and a nested out-of-band packet
 * before the shared trailer of lengths and code text. Codec 1 decodes the code text directly.
 */
package com.aspose.threed;

import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;

/**
 * Reads an Int32 compressed data packet of JT 8 (codec type, probability contexts, out-of-band
 * values and code text); the predictor is applied by PredictiveDecoder.
 */
class PrimaryTables extends PredictiveDecoder {
    public static final PrimaryTables instance = new PrimaryTables();

    @Override
    protected int[] readRaw(JtBinaryReader g) throws IOException {
        // The codec type is read as an unsigned byte. Codec 0 stores its values directly and
        // returns before any trailer is read.
        int codecType = 0xff & g.readByte();
        if (codecType == 0) {
            return g.readInts();
        }
        OffsetCellGrid table = null;
        int[] outOfBand = new int[0];
        // Only codecs 2 and 3 carry tables, so codec 1 keeps a null table and no out-of-band
        // values.
        if (codecType == 2 || codecType == 3) {
            int tableCount = 0xff & g.readByte();
            FaceIndices[][] rows = new FaceIndices[tableCount][];
            GltfBitReader bits = new GltfBitReader(g.getStream());
            int valueBits = 0, minValue = 0;
            for (int t = 0; t < tableCount; t++) {
                int entryCount = g.readInt();
                int symbolBits = g.readInt();
                int countBits = g.readInt();
                // The value width and the minimum are read only with the first table, so entries
                // of later tables get a value of 0.
                if (t == 0) {
                    valueBits = g.readInt();
                }
                int nextBits = g.readInt();
                if (t == 0) {
                    minValue = g.readInt();
                }
                rows[t] = new FaceIndices[entryCount];
                for (int i = 0; i < entryCount; i++) {
                    FaceIndices e = new FaceIndices();
                    // The symbol is stored biased by 2. For example, a stored 5 becomes 3.
                    e.index0 = bits.readBits(symbolBits) - 2;
                    e.index2 = bits.readBits(countBits);
                    e.index4 = t == 0 ? bits.readBits(valueBits) + minValue : 0;
                    e.index3 = bits.readBits(nextBits);
                    rows[t][i] = e;
                }
            }
            table = new OffsetCellGrid(rows);
            // The out-of-band values are a nested packet read recursively, so they start with
            // their own codec byte.
            outOfBand = readRaw(g);
        }
        int codeTextLength = g.readInt();
        int valueCount = g.readInt();
        // A symbol count is present only when there is more than one table.
        int symbolCount = table != null && table.rowCount() > 1 ? g.readInt() : 0;
        byte[] codeText = readBytes(g, g.readInt());
        IntSegment segment = new IntSegment(codeText, codeTextLength, valueCount, symbolCount, table, outOfBand);
        switch (codecType) {
            case 1:
                // Codec 1 uses neither the table nor the out-of-band values, and reads at most
                // codeTextLength bits of code text.
                return decodeBitLength(new GltfBitReader(new MemoryStream(codeText), codeTextLength), valueCount);
            case 2:
                return ByteUtils.decodeInts(segment);
            case 3:
                return IntSegment.decodeAdaptive(segment);
            // An unknown codec is detected only after the trailer and code text have been
            // consumed.
            default:
                throw new ImportException("Malformed JT file, unknown codec type " + codecType);
        }
    }

    /**
     * Bit length codec: a 0 bit is followed by a value of the current width; a 1 bit by the
     * direction of width steps of 2 (repeated while the same bit follows), then the value.
     */
    static int[] decodeBitLength(GltfBitReader reader, int count) throws IOException {
        int[] ret = new int[count];
        int bitLength = 0;
        // If the bits run out first, the remaining entries stay 0.
        for (int i = 0; i < count && reader.getBitPosition() < reader.getBitLength(); i++) {
            if (reader.readBits(1) != 0) {
                int direction = reader.readBits(1);
                do {
                    // The width starts at 0 and carries over between values. For example, the bits
                    // 1, 1, 1, 0 give a direction of up, then +2, a repeat and +2 again, for a
                    // width of 4. The closing 0 is consumed.
                    bitLength += direction == 1 ? 2 : -2;
                } while (reader.readBits(1) == direction);
            }
            // A width of 0 yields 0 without reading any value bits.
            ret[i] = bitLength == 0 ? 0 : reader.readSignedBits(bitLength);
        }
        return ret;
    }
}
