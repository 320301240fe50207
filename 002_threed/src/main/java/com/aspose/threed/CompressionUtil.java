/*
 * Compresses and decompresses whole byte arrays through java.util.zip, in either zlib-wrapped or
 * raw deflate form, and computes size bounds for encoded output. Every public compress or
 * decompress call funnels into one of two private helpers. Each helper streams the input through a
 * fresh Deflater or Inflater into an in-memory buffer, so calls share no state.
 */
package com.aspose.threed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

class CompressionUtil
{
    //region Fields
    protected static final int[] indexAdjust =
        {
            0, 1, 2, 1, 0, 4, 4, 4
        };
    
    protected static final int[] stepAdjust =
        {
            0, 0, 0, -1, -4, 1, 2, 3
        };
    //endregion

    //region Static Methods
    static void copyBlocks(byte[] src, int srcIndex, byte[] dest, int destIndex, int n)
    {
        // Copies in eight-byte steps and advances both indexes by eight each pass; the body runs
        // at least once, so one eight-byte copy happens even when n is not above srcIndex.
        do
        {
            CompressionUtil.copyBlocksReverse(src, srcIndex, dest, destIndex, 8);
            srcIndex += 8;
            destIndex += 8;
        } while (srcIndex < n);
    }

    // Copy a block of count bytes
    static void copyBlocksReverse(byte[] src, int srcIndex, byte[] dest, int destIndex, int count)
    {
        ArrayConverter.copyBytes(dest, destIndex, src, srcIndex, count);
    }
    //endregion
    
    //region Methods
    public static int encodedOverhead(int count)
    {
        if (count > 2113929216) // maximum length of which encoded overhead can be computed without overflow
        {
            return 0;
        }
        // Worst-case size is the input plus one byte per 255 plus 16, e.g. 1000 gives 1000 + 3 +
        // 16 = 1019; an empty input still needs 16.
        return count + count / 255 + 16;
    }

    /**
     * Calculate maximum length of input buffer
     * 
     * @return maximum length of input buffer
     */
    public static long maxInputLength()
    {
        return 268469010432L;
    }

    /**
     * Adds one byte to the overhead; inputs above 2113929216 are split into full blocks of that
     * size plus a remainder, each block charged four extra bytes. For 2113929226 bytes, one full
     * block costs 4 + 2122219150 and the 10-byte remainder costs 4 + 26, for a total of 1 +
     * 2122219154 + 30 = 2122219185.
     */
    public static int encodedLength(int length)
    {
        if (length > CompressionUtil.maxInputLength())
        {
            return 0;
        }
        if (length <= 2113929216)
        {
            return encodedOverhead(length) + 1;
        }
        int full_blocks = length / 2113929216;
        int partial_block = length % 2113929216;

        int totalLength = 1;
        totalLength += full_blocks * (4 + encodedOverhead(2113929216));
        if (partial_block != 0)
        {
            totalLength += 4 + encodedOverhead(partial_block);
        }
        return totalLength;
    }
    //endregion

    public static byte[] deflate(byte[] input) {
        // Uses zlib wrapping (nowrap false), so the output carries a header and checksum and must
        // be read back with inflate, not inflateRaw.
        return deflateBytes(input, 0, input.length, false);
    }

    public static byte[] inflateRange(byte[] input, int start, int len) {
        return inflateBytes(input, start, len, false);
    }

    public static byte[] inflate(byte[] input) {
        return inflateBytes(input, 0, input.length, false);
    }


    /**
     * With nowrap true the input must be bare deflate data with no zlib header or trailer, as
     * deflateRaw produces.
     */
    public static byte[] inflateRaw(byte[] input) {
        return inflateBytes(input, 0, input.length, true);
    }

    private static byte[] inflateBytes(byte[] input, int start, int length, boolean nowrap) {
        InflaterOutputStream infOutputStream = null;
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            infOutputStream = new InflaterOutputStream(byteOutputStream, new Inflater(nowrap));
            infOutputStream.write(input, start, length);
            // Closing finishes the inflater and flushes its remaining output, so the byte array is
            // taken only afterwards.
            infOutputStream.close();
            return byteOutputStream.toByteArray();
        } catch (IOException e) {
            FileExtensions.closeQuietly(infOutputStream);
            return null;
        }
    }

    public static byte[] deflateRaw(byte[] input) {
        return deflateBytes(input, 0, input.length, true);
    }

    private static byte[] deflateBytes(byte[] input, int offset, int length, boolean nowrap) {
        DeflaterOutputStream outputStream = null;
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            outputStream = new DeflaterOutputStream(byteOutputStream, new Deflater(Deflater.DEFAULT_COMPRESSION, nowrap));
            outputStream.write(input, offset, length);
            // close finishes the deflate stream and writes its final block and any trailer;
            // reading the buffer before this would return incomplete data.
            outputStream.close();
            return byteOutputStream.toByteArray();
        } catch (IOException e) {
            FileExtensions.closeQuietly(outputStream);
            return null;
        }
    }
}
