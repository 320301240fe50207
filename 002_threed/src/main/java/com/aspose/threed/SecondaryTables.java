/*
 * Decodes one packet through the shared instance; readRaw reads the count, then dispatches on the
 * codec byte. Codecs 3 and 4 call readRaw again for nested packets, so a packet may hold other
 * packets.
 */
package com.aspose.threed;

import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;

/**
 * Reads an Int32 compressed data packet of JT 9 (value count, codec type, then the codec's
 * data: raw values, bit length or arithmetic code text, or the two halves of a chopped packet);
 * the predictor is applied by PredictiveDecoder.
 */
class SecondaryTables extends PredictiveDecoder {
    public static final SecondaryTables instance = new SecondaryTables();

    @Override
    protected int[] readRaw(JtBinaryReader g) throws IOException {
        int valueCount = g.readInt();
        // A count of zero or less returns before the codec byte is read, so nothing more of this
        // packet is consumed.
        if (valueCount <= 0) {
            return new int[0];
        }
        int codecType = 0xff & g.readByte();
        switch (codecType) {
            case 0: {
                int[] ret = new int[valueCount];
                for (int i = 0; i < valueCount; i++) {
                    ret[i] = g.readInt();
                }
                return ret;
            }
            case 1: {
                // The first int goes to the bit reader as the code text length, and the second is
                // the number of bytes read.
                int codeTextLength = g.readInt();
                byte[] codeText = readBytes(g, g.readInt());
                return PrimaryTables.decodeBitLength(new GltfBitReader(new MemoryStream(codeText), codeTextLength), valueCount);
            }
            case 3: {
                int entryCount = g.readInt();
                int symbolBits = 0xff & g.readByte();
                int countBits = 0xff & g.readByte();
                int valueBits = 0xff & g.readByte();
                int minValue = g.readInt();
                GltfBitReader bits = new GltfBitReader(g.getStream());
                FaceIndices[] row = new FaceIndices[entryCount];
                for (int i = 0; i < entryCount; i++) {
                    row[i] = new FaceIndices();
                    // Symbols are stored offset by two, so a raw 0 gives -2 and a raw 1 gives -1.
                    row[i].index0 = bits.readBits(symbolBits) - 2;
                    row[i].index2 = bits.readBits(countBits);
                    // Values are stored relative to minValue: with minValue -5 and a raw 3 the
                    // entry holds -2.
                    row[i].index4 = bits.readBits(valueBits) + minValue;
                }
                // The out-of-band values form a nested packet, read after the table bits and
                // before the code text.
                int[] outOfBand = readRaw(g);
                int codeTextLength = g.readInt();
                byte[] codeText = readBytes(g, g.readInt());
                return IntSegment.decodeAdaptive(new IntSegment(codeText, codeTextLength, valueCount, 0,
                        new OffsetCellGrid(new FaceIndices[][] {row}), outOfBand));
            }
            case 4: {
                int chopBits = 0xff & g.readByte();
                // With no chop, the packet wraps a single nested packet, and neither bias nor span
                // width is read.
                if (chopBits == 0) {
                    return readRaw(g);
                }
                int bias = g.readInt();
                int spanBits = 0xff & g.readByte();
                // Each half is a full nested packet and must hold at least valueCount values for
                // the loop below.
                int[] high = readRaw(g);
                int[] low = readRaw(g);
                int[] ret = new int[valueCount];
                for (int i = 0; i < valueCount; i++) {
                    // The high part fills the bits above the low part; with spanBits 16, chopBits
                    // 4, high 3, low 5 and bias 10, (3<<12 | 5) + 10 = 12303.
                    ret[i] = (high[i] << (spanBits - chopBits) | low[i]) + bias;
                }
                return ret;
            }
            default:
                // Codec 2 and codecs above 4 end the import here.
                throw new ImportException("Malformed JT file, unknown codec type " + codecType);
        }
    }
}
