/*
 * Decodes an array of doubles from a JT binary stream. A leading codec byte picks the layout.
 * Codec 0 is a plain count followed by raw doubles. Codecs 1 to 3 first read a header of
 * probability contexts, out-of-band values and sizes, then a length-prefixed code text that
 * DoubleSegment wraps for the chosen decoder. readCount guards each element count it reads, and
 * every coded result must end up with exactly the announced value count.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

final class ChannelMapReader {
    static {
        new ChannelMapReader();
    }

    /**
     * Reads a signed int used as an element count and rejects negative values with
     * ImportException, so callers can use it directly as a loop bound. Zero is accepted and yields
     * empty collections.
     */
    private static int readCount(JtBinaryReader ctx) throws IOException {
        int count = ctx.readInt();
        if (count < 0) {
            throw new ImportException("Malformed JT file, invalid element count");
        }
        return count;
    }

    public static double[] readDoubles(JtBinaryReader ctx) throws IOException {
        // Masks the byte to 0..255, so a codec byte such as 0xFF compares as 255 rather than -1
        // and falls to the default branch.
        int codecType = 0xff & ctx.readByte();
        int codeTextLength = 0;
        int valueCount = 0;
        double[] outOfBandValues = null;
        int symbolCount = 0;
        CellGrid grid = null;
        // Only coded layouts carry this header. Its fields must be read in exactly this order,
        // because each value is consumed from the stream with no tags.
        if (codecType != 0) {
            int contextCount = readCount(ctx);
            ArrayList<WeightedEdge[]> contexts = new ArrayList<>();
            for (int i = 0; i < contextCount; i++) {
                int entryCount = readCount(ctx);
                ArrayList<WeightedEdge> entries = new ArrayList<>();
                for (int k = 0; k < entryCount; k++) {
                    WeightedEdge e = new WeightedEdge();
                    e.first = ctx.readInt();
                    e.second = ctx.readUInt();
                    e.weight = ctx.readDouble();
                    // Each context entry is four fields wide; the fourth int is consumed and
                    // dropped so the next entry starts at the right offset.
                    ctx.readInt();
                    entries.add(e);
                }
                contexts.add(entries.toArray(new WeightedEdge[0]));
            }
            grid = new CellGrid(contexts.toArray(new WeightedEdge[0][]));
            // Two doubles and an int follow the contexts; they are read only to advance the stream
            // to the out-of-band count.
            ctx.readDouble();
            ctx.readDouble();
            ctx.readInt();
            int oobCount = readCount(ctx);
            ArrayList<Double> oob = new ArrayList<>();
            for (int i = 0; i < oobCount; i++) {
                oob.add(Double.valueOf(ctx.readDouble()));
            }
            outOfBandValues = (double[]) ArrayHelper.toArray(oob.toArray(), double.class);
            codeTextLength = ctx.readInt();
            valueCount = ctx.readInt();
            // The symbol count is present in the stream only when more than one context was
            // declared; otherwise it stays 0.
            if (contextCount > 1) {
                symbolCount = ctx.readInt();
            }
        }
        double[] result = new double[0];
        // The raw layout returns at once, so it never reaches the value-count check at the end.
        if (codecType == 0) {
            int count = readCount(ctx);
            ArrayList<Double> values = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                values.add(Double.valueOf(ctx.readDouble()));
            }
            return (double[]) ArrayHelper.toArray(values.toArray(), double.class);
        }
        // The code text carries its own length prefix; codeTextLength, read in the header, is
        // passed to DoubleSegment separately.
        byte[] codeText = PredictiveDecoder.readBytes(ctx, readCount(ctx));
        DoubleSegment input = new DoubleSegment(codeText, codeTextLength, valueCount, symbolCount, grid, outOfBandValues);
        switch (codecType) {
            case 1: {
                GltfBitReader reader = input.getReader();
                int bitLength = 0;
                IntList decoded = new IntList();
                // Reads variable-width signed integers until the bit reader is exhausted. A 0 flag
                // bit means read a value at the current width, where width 0 yields 0 without
                // consuming bits. A 1 flag bit first adjusts the width.
                while (reader.getBitLength() - reader.getBitPosition() > 0L) {
                    if (reader.readBits(1) == 0) {
                        int value;
                        if (bitLength == 0) {
                            value = 0;
                        } else {
                            value = reader.readSignedBits(bitLength);
                        }
                        decoded.add(value);
                        continue;
                    }
                    // The direction bit picks +2 (1) or -2 (0), applied once and again for every
                    // following bit equal to the direction. Example: flag 1, direction 1, then
                    // bits 1, 0 take the width from 0 to 2 to 4 and stop, after which a 4-bit
                    // signed value is read.
                    int direction = reader.readBits(1);
                    do {
                        if (direction == 1) {
                            bitLength += 2;
                        } else {
                            bitLength -= 2;
                        }
                    } while (reader.readBits(1) == direction);
                    int value;
                    if (bitLength == 0) {
                        value = 0;
                    } else {
                        value = reader.readSignedBits(bitLength);
                    }
                    decoded.add(value);
                }
                decoded.toArray();
                if (outOfBandValues != null && outOfBandValues.length == valueCount) {
                    result = outOfBandValues;
                }
                break;
            }
            case 2:
                result = ByteUtils.decodeDoubles(input);
                break;
            case 3: {
                ArrayList<Double> values = new ArrayList<>();
                LiteralTableIndex table = new LiteralTableIndex(input.getTable());
                int low = 0;
                int high = 65535;
                int count = input.count();
                int[] counts = new int[3];
                int oobIndex = 0;
                double[] oob = input.getWeights();
                // The first chunk seeds the 16-bit code register with its high half. Its low half
                // stays in bitBuffer, left-aligned, with 16 bits still to consume.
                int firstWord = input.readChunk()[0];
                int code = firstWord >>> 16 & 0xffff;
                int bitBuffer = firstWord << 16;
                int bitsLeft = 16;
                int decoded = 0;
                // decode symbols by narrowing a 16-bit [low, high] interval
                while (decoded < count) {
                    // Scales the code's position inside [low, high] into context 0's cumulative
                    // total to find the symbol. table.get fills counts with that symbol's
                    // cumulative low, cumulative high and the total.
                    WeightedEdge entry = table.get(0, ((code - low + 1) * table.total(0) - 1) / (high - low + 1), counts);
                    int range = high - low + 1;
                    // Narrows the interval to the symbol's share. Example: low 0, high 65535 and
                    // counts {10, 20, 100} give range 65536, so high becomes 13107 - 1 = 13106 and
                    // low becomes 6553.
                    high = low + (range * counts[1] / counts[2] - 1);
                    low += range * counts[0] / counts[2];
                    while (true) {
                        // When bit 15 of low and high differ, the symbol is emitted unless low is
                        // 01xx and high is 10xx. In that straddling case code toggles bit 14, low
                        // keeps only its low 14 bits and high gets bit 14 set before shifting.
                        // When bit 15 agrees, control goes straight to the shift below.
                        if ((~(high ^ low) & 0x8000) == 0) {
                            if ((low & 0x4000) == 0 || (high & 0x4000) != 0) {
                                // Symbol -2 is an escape: its value is the next unused out-of-band
                                // double, and running out of them fails the import. Any other
                                // symbol's value is the weight stored in its table entry.
                                if (entry.first == -2 && oobIndex >= oob.length) {
                                    throw new ImportException("Malformed JT file, OOB data is missing");
                                }
                                if (entry.first == -2 && oobIndex < oob.length) {
                                    values.add(Double.valueOf(oob[oobIndex++]));
                                } else {
                                    values.add(Double.valueOf(entry.weight));
                                }
                                decoded++;
                                break;
                            }
                            code = (code ^ 0x4000) & 0xffff;
                            low = (low & 0x3fff) & 0xffff;
                            high = (high | 0x4000) & 0xffff;
                        }
                        // Shifts a 0 into low and a 1 into high, both masked to 16 bits, while
                        // code takes the next input bit.
                        low = low << 1 & 0xffff;
                        high = ((high << 1 & 0xffff) | 1) & 0xffff;
                        int shifted = code << 1 & 0xffff;
                        // An empty bit buffer is refilled from the next chunk, whose second
                        // element says how many of its bits are valid.
                        if (bitsLeft == 0) {
                            int[] word = input.readChunk();
                            bitBuffer = word[0];
                            bitsLeft = word[1];
                        }
                        code = shifted | bitBuffer >>> 31 & 1;
                        bitBuffer <<= 1;
                        bitsLeft--;
                    }
                }
                result = (double[]) ArrayHelper.toArray(values.toArray(), double.class);
                break;
            }
            default:
                result = new double[0];
                break;
        }
        // Codecs 1 to 3 and unknown codecs must produce exactly valueCount doubles. An unknown
        // codec yields an empty array, which passes only when valueCount is 0.
        if (result.length != valueCount) {
            throw new ImportException(
                    "Unmatched decoded symbols while loading this file, please contact Aspose.3D for more support");
        }
        return result;
    }
}
