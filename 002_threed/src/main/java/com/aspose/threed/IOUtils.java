/*
 * Static helpers that write matrices and vectors to a BinaryWriter one component at a time, and
 * decode two compact numeric encodings from a BinaryReader. Double-based types are written as
 * doubles and F-prefixed types as floats. Nothing is written between components, so a reader must
 * consume them in the same order and at the same width.
 */
package com.aspose.threed;


import java.io.IOException;

public class IOUtils {
    /**
     * Writes the sixteen elements in the order m00, m01, m02, m03, m10, … m33, with the first
     * index changing slowest.
     */
    public static void write(BinaryWriter writer, Matrix4 mat) throws IOException {
        writer.writeDouble(mat.m00);
        writer.writeDouble(mat.m01);
        writer.writeDouble(mat.m02);
        writer.writeDouble(mat.m03);
        writer.writeDouble(mat.m10);
        writer.writeDouble(mat.m11);
        writer.writeDouble(mat.m12);
        writer.writeDouble(mat.m13);
        writer.writeDouble(mat.m20);
        writer.writeDouble(mat.m21);
        writer.writeDouble(mat.m22);
        writer.writeDouble(mat.m23);
        writer.writeDouble(mat.m30);
        writer.writeDouble(mat.m31);
        writer.writeDouble(mat.m32);
        writer.writeDouble(mat.m33);
    }

    /**
     * Uses the same element order as the Matrix4 overload, but writes each element with
     * writeFloat.
     */
    public static void write(BinaryWriter writer, FMatrix4 mat) throws IOException {
        writer.writeFloat(mat.m00);
        writer.writeFloat(mat.m01);
        writer.writeFloat(mat.m02);
        writer.writeFloat(mat.m03);
        writer.writeFloat(mat.m10);
        writer.writeFloat(mat.m11);
        writer.writeFloat(mat.m12);
        writer.writeFloat(mat.m13);
        writer.writeFloat(mat.m20);
        writer.writeFloat(mat.m21);
        writer.writeFloat(mat.m22);
        writer.writeFloat(mat.m23);
        writer.writeFloat(mat.m30);
        writer.writeFloat(mat.m31);
        writer.writeFloat(mat.m32);
        writer.writeFloat(mat.m33);
    }

    /**
     * Vector components go out as x, y, then z and w where present, with no length prefix, so the
     * reader must already know the type.
     */
    public static void write(BinaryWriter writer, FVector2 v) throws IOException {
        writer.writeFloat(v.x);
        writer.writeFloat(v.y);
    }

    public static void write(BinaryWriter writer, FVector3 v) throws IOException {
        writer.writeFloat(v.x);
        writer.writeFloat(v.y);
        writer.writeFloat(v.z);
    }

    public static void write(BinaryWriter writer, FVector4 v) throws IOException {
        writer.writeFloat(v.x);
        writer.writeFloat(v.y);
        writer.writeFloat(v.z);
        writer.writeFloat(v.w);
    }

    public static void write(BinaryWriter writer, Vector2 v) throws IOException {
        writer.writeDouble(v.x);
        writer.writeDouble(v.y);
    }

    public static void write(BinaryWriter writer, Vector3 v) throws IOException {
        writer.writeDouble(v.x);
        writer.writeDouble(v.y);
        writer.writeDouble(v.z);
    }

    public static void write(BinaryWriter writer, Vector4 v) throws IOException {
        writer.writeDouble(v.x);
        writer.writeDouble(v.y);
        writer.writeDouble(v.z);
        writer.writeDouble(v.w);
    }

    /**
     * Reads a variable-length integer stored in 7-bit groups, lowest group first.
     */
    static long readVarLong(BinaryReader reader) throws IOException {
        // Each byte adds its low seven bits at the next multiple of seven, and a set high bit
        // means another byte follows. Example: bytes 0xAC 0x02 give 0x2C (44), then 2 << 7 (256),
        // for a total of 300.
        long num = 0;
        byte current;
        int shift = 0;
        do {
            // The narrowing cast keeps the low eight bits, so the 0x80 test still sees the
            // continuation bit.
            current = (byte) reader.readUnsignedByte();
            num = (num | (long) (current & 0x7F) << shift);
            shift += 7;
        } while ((current & 0x80) != 0);
        return num;
    }

    static double readHalfFloat(BinaryReader reader) throws IOException {
        // Example: 0x3C00 has exponent bits 0x3C00; adding 0x1C000 gives 0x1FC00, which shifted
        // left by 13 is 0x3F800000, the bits of 1.0f.
        short hbits = (short) reader.readUnsignedShort();
        // sign moved to bit 31, exponent rebiased from 15 to 127, mantissa widened from 10 to 23 bits
        int bits = (hbits & 0x8000) << 16 | ((hbits & 0x7c00) + 0x1c000) << 13 | (hbits & 0x03ff) << 13;
        // The float result widens exactly to double on return.
        return Float.intBitsToFloat(bits);
    }
}
