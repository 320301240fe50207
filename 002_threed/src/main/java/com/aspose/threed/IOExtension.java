/*
 * Binary stream helpers that convert between doubles and 16-bit half floats and decode unsigned
 * LEB128 varints.
 */
package com.aspose.threed;

import java.io.IOException;

public class IOExtension {
    static void writeHalfFloat(StreamDataOutput writer, double value) throws IOException {
        float fval = (float) value;
        int fint = Float.floatToIntBits(fval);
        // Keeps the sign bit, rebiases the exponent from 127 to 15 by subtracting 112 shifted into
        // place, and keeps the top 10 mantissa bits.
        writer.writeShort((short) ((fint >>> 16 & 0x8000) | ((fint & 0x7f800000) - 0x38000000) >>> 13 & 0x7c00 | (fint >>> 13) & 0x03ff));
    }

    static float readHalfFloat(BinaryReader source) throws IOException {
        short val = (short) source.readUnsignedShort();
        // Reverses the packing by adding 112 back to the 5-bit exponent before widening to float
        // bits.
        int fint = (val & 0xffff & 0x8000) << 16 | ((val & 0xffff & 0x7c00) + 0x1c000) << 13 | (val & 0xffff & 0x03ff) << 13;
        return Float.intBitsToFloat(fint);
    }

    static long readVarint(BinaryReader reader) throws IOException {
        long res = 0;
        int shift = 0;
        byte next = 0;
        //Read LEB128 encoded int
        do {
            next = (byte) reader.readUnsignedByte();
            // Each byte adds 7 bits, low group first; e.g. E5 8E 26 gives 101 + 14·128 + 38·16384
            // = 624485.
            res |= (long) (next & 0xff & 0x7f) << shift;
            shift += 7;
        }
        while ((next & 0xff & ~0x7f) != 0);
        return res;
    }
}
