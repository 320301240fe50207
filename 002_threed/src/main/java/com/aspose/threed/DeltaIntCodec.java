/*
 * Packs an int sequence as deltas between neighbours, or unpacks such a buffer back into absolute
 * values. The layout is a four-byte common delta, then one control byte per group of up to four
 * values, then the delta bytes. Each control byte holds one 2-bit code per value: 0 means the
 * common delta, 1 a signed byte, 2 a short, 3 a full int. The byte-array constructor feeds
 * decodeDeltas and the int-array constructor feeds encodeDeltas. Both keep a running total in
 * previous that is never reset, so one instance handles one sequence.
 */
package com.aspose.threed;

import java.util.HashMap;

final class DeltaIntCodec
{
    private int count;
    private int[] values;
    private int index;
    private byte[] data;
    private int dataPos;
    private int controlPos;
    private int outPos;

    public final byte[] getData()
    {
       return this.data;
    }    
    /**
     * Running absolute value: decoding adds each delta to it, and encoding subtracts it from the
     * next input.
     */
    private int previous = 0;


    public DeltaIntCodec(byte [] array, int pos, int count)
    {
        // Rejects a buffer too short for the header and control bytes alone; four values need at
        // least 4 + 1 = 5 bytes.
        if (count < 0 || (count > 0 && 4L + (count * 2L + 7) / 8 > array.length))
            throw new IllegalArgumentException("Invalid encoded integer count");
        this.data = array;       
        this.count = count; 
        this.values = new int[count];
    }

    public DeltaIntCodec(final int[] values, int count)
    {
        this.values = values;
        this.count = count;
    }

    public static int maxEncodedSize(int numInts, int headerBits)
    {
        if (numInts == 0)
        {
            return 0;
        }
        // Worst case, where every delta needs a full int: five values take 4 + 2 + 20 = 26 bytes.
        return 4 + ((numInts * 2) + 7) / 8 + numInts * 4;
    }

    final int[] decodeDeltas()
    {
        int common = EntityRecord.readIntLE(this.data, 0);
        // Delta bytes start after the four-byte header and one control byte per four values,
        // rounded up.
        int controlOffset = (count * 2 + 7) / 8 + 4;
        this.controlPos = 4;
        this.dataPos = controlOffset;
        int i = count;
        while (i >= 4)
        {
            this.decodeChunk(4, common);
            i -= 4;
        }
        decodeChunk(i, common);
        return this.values;
    }

    private void decodeChunk(int count, int common)
    {
        int code2 = data[this.controlPos++];
        int value = 0;
        // each control byte holds a 2-bit width code per value
        for (int j = 0; j != count; j++)
        {
            // Value j of the group sits in bits 2j and 2j+1. Masking with 0xFF first keeps a
            // sign-extended control byte from adding high bits.
            switch ((code2 & 0xFF) >>> (j * 2) & 0b11)
            {
                case 1:
                    // The byte is sign-extended, matching the -128..127 range the encoder picks
                    // for code 1.
                    value = data[this.dataPos];
                    this.previous += value;
                    this.dataPos++;
                    break;
                case 2:
                    value = EntityRecord.readShortLE(this.data,this.dataPos);
                    this.dataPos += 2;
                    this.previous += value;
                    break;
                case 3:
                    value = EntityRecord.readIntLE(data,this.dataPos);
                    this.dataPos += 4;
                    this.previous += value;
                    break;
                default:
                    this.previous += common;
                    break;
            }
            values[this.outPos++] = this.previous;
        }
    }

    public final int encodeDeltas()
    {
        Integer[] valueParams = new Integer[1];
        if (count == 0)
            return 0;

        data = new byte[maxEncodedSize(count, 4)];
        int bestValue = 0;
        int bestCount = 0;
        HashMap<Integer, Integer> freq = new HashMap<Integer, Integer>();
        int prev = 0;
        int value = 0;
        // The most frequent delta becomes the common one, with ties going to the larger delta. For
        // 5, 7, 9, 9 the deltas are 5, 2, 2, 0, so 2 wins. The output is then 4 + 1 + 2 = 7 bytes:
        // control byte 0x41, then data bytes 5 and 0.
        for (index = 0; index < count; index++)
        {
            value = values[index] - prev;
            int freqCount = PathUtils.tryGet(freq, value, valueParams) ? (valueParams[0] == null ? 0 : valueParams[0]) : 0;
            freq.put(value, ++freqCount);
            if (freqCount > bestCount)
            {
                bestCount = freqCount;
                bestValue = value;
            }
            else if (freqCount == bestCount)
            {
                if (value > bestValue)
                    bestValue = value;
            }
            prev = values[index];
        }
        EntityRecord.writeInt(data, 0, bestValue);
        this.controlWritePos = 4;
        this.writePos = 4 + (count * 2 + 7) / 8;
        for (index = 0; count >= 4; count -= 4)
        {
            encodeChunk(4, bestValue);
        }
        if (count > 0)
            encodeChunk(count, bestValue);
        return this.writePos;
    }
    private int controlWritePos;
    private int writePos;
    private void encodeChunk(int count, int common)
    {
        int control = 0;
        for (int i = 0; i != count; i++)
        {
            int value = values[index] - previous;
            previous = values[index++];
            // Picks the narrowest width that holds the delta, or code 0 when it equals the common
            // delta, which then writes no data bytes.
            int bit = value == common ? 0 : (value >= -128 && value <= 127 ? 1 : (value >= -32768 && value <= 32767 ? 2 : 3));
            control = (byte) control | (byte) (bit << (i * 2));
            switch (bit)
            {
                case 1:
                    data[writePos] = (byte) value;
                    writePos++;
                    break;
                case 2:
                    EntityRecord.writeShort(data, writePos, (short) value);
                    writePos += 2;
                    break;
                case 3:
                    EntityRecord.writeInt(data, writePos, value);
                    writePos += 4;
                    break;
                default:
                    break;
            }
        }
        data[controlWritePos++] = (byte) control;
    }
}
