package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;

class EntityRecord
    {

        public Object entity;

        public String handle;

        public String ownerHandle;

        public String layerName;

        public String materialHandle;


        /**
         * Matches the exact runtime class, so only boxed primitives and primitive arrays are
         * accepted. Unsupported or null values throw before anything reaches the stream. Returns
         * the number of bytes written, and a byte[] is written as it is.
         */
        public static int writeValue(Stream os, Object value) throws IOException
        {
            if (value == null)
            {
                throw new IllegalArgumentException("Cannot convert null to bytes");
            }
            Class type = value.getClass();
            byte[] data;
            if (type == Integer.class)
            {
                int i = ((Number) value).intValue();
                data = new byte[4];
                writeInt(data, 0, i);
            }
            else if (type == Short.class)
            {
                short s = ((Number) value).shortValue();
                data = new byte[2];
                writeShort(data, 0, s);
            }
            else if (type == Long.class)
            {
                long l = ((Number) value).longValue();
                data = new byte[8];
                writeLong(data, 0, l);
            }
            else if (type == Byte.class)
            {
                byte b = ((Number) value).byteValue();
                data = new byte[]{
                    b,
                };
            }
            else if (type == Float.class)
            {
                float f = ((Number) value).floatValue();
                data = new byte[4];
                writeFloat(data, 0, f);
            }
            else if (type == Double.class)
            {
                double d = ((Number) value).doubleValue();
                data = new byte[8];
                writeDouble(data, 0, d);
            }
            else if (type == int[].class)
            {
                data = toBytesArray(value, 4);
            }
            else if (type == short[].class)
            {
                data = toBytesArray(value, 2);
            }
            else if (type == long[].class)
            {
                data = toBytesArray(value, 8);
            }
            else if (type == byte[].class)
            {
                data = (byte[]) value;
            }
            else if (type == float[].class)
            {
                data = toBytesArray(value, 4);
            }
            else if (type == double[].class)
            {
                data = toBytesArray(value, 8);
            }
            else
            {
                throw new IllegalArgumentException("Cannot convert unsupported type to bytes");
            }
            os.write(data);
            return data.length;
        }

        /**
         * Package-private so that only this package creates records.
         */
        EntityRecord()
        {
        }

        /**
         * Clears every field so one record can be reused without leaking the previous entry's
         * values.
         */
        public void reset()
        {
            this.handle = null;
            this.ownerHandle = null;
            this.layerName = null;
            this.materialHandle = null;
            this.entity = null;
        }

        public static short readShortLE(byte[] data, int offset)
        {
            // Low byte comes first: bytes {0x34, 0x12} give 0x1234.
            return (short) ((short) (0xFF & data[offset]) | (short) ((0xFF & data[offset + 1]) << 8));
        }

        public static short readShort(ByteSlice data, int offset, boolean bigEndian)
        {
            if (bigEndian)
            {
                return (short) ((short) (0xFF & data.byteAt(offset)) | (short) ((0xFF & data.byteAt(offset + 1)) << 8));
            }
            return (short) ((short) (0xFF & data.byteAt(offset + 1)) | (short) ((0xFF & data.byteAt(offset)) << 8));
        }

        public static int readInt(ByteSlice data, int offset, boolean bigEndian)
        {
            if (bigEndian)
            {
                return 0 | (0xFF & data.byteAt(offset + 3)) << 24 | (0xFF & data.byteAt(offset + 2)) << 16 | (0xFF & data.byteAt(offset + 1)) << 8 | 0xFF & data.byteAt(offset);
            }
            else
            {
                return 0 | (0xFF & data.byteAt(offset)) << 24 | (0xFF & data.byteAt(offset + 1)) << 16 | (0xFF & data.byteAt(offset + 2)) << 8 | 0xFF & data.byteAt(offset + 3);
            }
        }

        public static long readLong(ByteSlice data, int offset, boolean bigEndian)
        {
            if (bigEndian)
            {
                return 0L |
                    (long) (0xFF & data.byteAt(offset + 7)) << 56 |
                    (long) (0xFF & data.byteAt(offset + 6)) << 48 |
                    (long) (0xFF & data.byteAt(offset + 5)) << 40 |
                    (long) (0xFF & data.byteAt(offset + 4)) << 32 |
                    (long) (0xFF & data.byteAt(offset + 3)) << 24 |
                    (long) (0xFF & data.byteAt(offset + 2)) << 16 |
                    (long) (0xFF & data.byteAt(offset + 1)) << 8 |
                    0xFF & data.byteAt(offset);
            }
            return 0L |
                (long) (0xFF & data.byteAt(offset)) << 56 |
                (long) (0xFF & data.byteAt(offset + 1)) << 48 |
                (long) (0xFF & data.byteAt(offset + 2)) << 40 |
                (long) (0xFF & data.byteAt(offset + 3)) << 32 |
                (long) (0xFF & data.byteAt(offset + 4)) << 24 |
                (long) (0xFF & data.byteAt(offset + 5)) << 16 |
                (long) (0xFF & data.byteAt(offset + 6)) << 8 |
                0xFF & data.byteAt(offset + 7);
        }

        public static void writeShort(byte[] data, int offset, short value)
        {
            // Writes the low byte first, so 0x1234 is stored as {0x34, 0x12}.
            data[offset] = (byte) (0xFFFF & value);
            data[offset + 1] = (byte) ((0xFFFF & value) >>> 8);
        }

        public static void writeInt(byte[] data, int offset, int value)
        {
            // Little-endian: 0x12345678 is stored as 78 56 34 12.
            data[offset] = (byte) value;
            data[offset + 1] = (byte) (value >>> 8);
            data[offset + 2] = (byte) (value >>> 16);
            data[offset + 3] = (byte) (value >>> 24);
        }

        public static void writeLong(byte[] data, int offset, long value)
        {
            // Little-endian, eight bytes, lowest byte at offset.
            data[offset] = (byte) (value & 0xFF);
            data[offset + 1] = (byte) (value >>> 8 & 0xFF);
            data[offset + 2] = (byte) (value >>> 16 & 0xFF);
            data[offset + 3] = (byte) (value >>> 24 & 0xFF);
            data[offset + 4] = (byte) (value >>> 32 & 0xFF);
            data[offset + 5] = (byte) (value >>> 40 & 0xFF);
            data[offset + 6] = (byte) (value >>> 48 & 0xFF);
            data[offset + 7] = (byte) (value >>> 56 & 0xFF);
        }

        /**
         * Stops at the first zero byte. A null array, an empty array or a leading zero gives "".
         * Each byte becomes one char with no charset decoding, and the cast sign-extends, so bytes
         * 0x80 to 0xFF become U+FF80 to U+FFFF.
         */
        static String readStringFromBytes(byte[] value)
        {
            int numChars = 0;
            if (value != null)
            {
                // length up to the first zero byte, or the whole array
                numChars = value.length;
                for (int i = 0; i < value.length; i++)
                {
                    if (value[i] == 0)
                    {
                        numChars = i;
                        break;
                    }
                }
            }
            if (numChars == 0)
            {
                return "";
            }
            char[] chars = new char[numChars];
            for (int i = 0; i < numChars; i++)
            {
                chars[i] = (char) value[i];
            }
            return new String(chars);
        }

        /**
         * Stores the raw IEEE bits little-endian. floatToIntBits folds every NaN into one bit
         * pattern.
         */
        public static void writeFloat(byte[] data, int offset, float value)
        {
            writeInt(data, offset, Float.floatToIntBits(value));
        }

        public static void writeDouble(byte[] data, int offset, double value)
        {
            writeLong(data, offset, Double.doubleToLongBits(value));
        }


        /**
         * When fewer than four bytes remain, readIntLE returns 0, so this yields 0.0f and does not
         * throw.
         */
        public static float readFloat(byte[] data, int offset)
        {
            int i = readIntLE(data, offset);
            return Float.intBitsToFloat(i);
        }

        public static float readFloat(ByteSlice data, int offset)
        {
            int i = readIntLE(data.tail(offset));
            return Float.intBitsToFloat(i);

        }

        public static double readDouble(byte[] data, int offset)
        {
            long l = readLongLE(data, offset);
            return Double.longBitsToDouble(l);
        }

        /**
         * Needs at least four bytes in the slice; a shorter slice gives 0 and does not throw.
         */
        public static int readIntLE(ByteSlice data)
        {
            if (3 < data.length())
            {
                return 0
                    | (0xFF & data.byteAt(3)) << 24
                    | (0xFF & data.byteAt(2)) << 16
                    | (0xFF & data.byteAt(1)) << 8
                    | (0xFF & data.byteAt(0));
            }
            return 0;
        }


        public static int readIntLE(byte[] data, int offset)
        {
            // Returns 0 when offset+3 falls past the end. A negative offset is not guarded and
            // throws.
            if (offset + 3 < data.length)
            {
                return 0
                    | (0xFF & data[offset + 3]) << 24
                    | (0xFF & data[offset + 2]) << 16
                    | (0xFF & data[offset + 1]) << 8
                    | (0xFF & data[offset]);
            }
            return 0;
        }

        /**
         * No bounds check, so a short array throws ArrayIndexOutOfBoundsException.
         */
        public static long readLongLE(byte[] data, int offset)
        {
            return 0L |
                (long) (0xFF & data[offset + 7]) << 56 |
                (long) (0xFF & data[offset + 6]) << 48 |
                (long) (0xFF & data[offset + 5]) << 40 |
                (long) (0xFF & data[offset + 4]) << 32 |
                (long) (0xFF & data[offset + 3]) << 24 |
                (long) (0xFF & data[offset + 2]) << 16 |
                (long) (0xFF & data[offset + 1]) << 8 |
                (long) (0xFF & data[offset]);
        }


        public static long readLongBE(byte[] data, int offset)
        {
            return 0L |
                (long) (0xFF & data[offset]) << 56 |
                (long) (0xFF & data[offset + 1]) << 48 |
                (long) (0xFF & data[offset + 2]) << 40 |
                (long) (0xFF & data[offset + 3]) << 32 |
                (long) (0xFF & data[offset + 4]) << 24 |
                (long) (0xFF & data[offset + 5]) << 16 |
                (long) (0xFF & data[offset + 6]) << 8 |
                0xFF & data[offset + 7];
        }


        /**
         * The loop stops one byte before the end, so at least one byte always remains: {0,0,0}
         * gives {0} and {0,0,5} gives {5}. When nothing is stripped, the same array is returned,
         * not a copy.
         */
        public static byte[] stripLeadingZeros(byte[] value)
        {
            int firstNonZero = 0;
            for (int i = 0; i < value.length - 1; i++)
            {
                if (value[i] != 0)
                    break;
                firstNonZero++;
            }
            if (firstNonZero > 0)
            {
                byte[] result = new byte[value.length - firstNonZero];
                copyArray(value, firstNonZero, result, 0, result.length);
                return result;
            }
            return value;
        }

        /**
         * Right-aligns value in a zero-filled array. If value is longer than totalLength, its
         * leading bytes are dropped. Example: length 5 into 3 copies value[2..4].
         */
        public static byte[] padLeft(byte[] value, int totalLength)
        {
            byte[] padded = new byte[totalLength];
            copyArray(value, 0, padded, padded.length - value.length, value.length);
            return padded;
        }

        /**
         * i is a byte count; i/4 floats are read from the start of data and leftover bytes are
         * ignored, so 10 bytes give 2 floats.
         */
        public static float[] readFloats(byte[] data, int i)
        {
            float[] objs = new float[i / 4];
            return readFloatsInto(data, objs);
        }

        public static float[] readFloatsInto(byte[] data, float[] objs)
        {
            readFloatRange(data, 0, objs, 0, objs.length);
            return objs;
        }


        /**
         * A negative destination offset means the source is too long for the destination. The
         * first -destinationOffset source bytes are skipped and the length is shortened by the
         * same amount.
         */
        private static void copyArray(Object source, int sourceOffset, Object destinationArray, int destinationOffset, int length)
        {
            if (destinationOffset < 0)
            {
                System.arraycopy(source, sourceOffset - destinationOffset, destinationArray, 0, length + destinationOffset);
            }
            else
            {
                System.arraycopy(source, sourceOffset, destinationArray, destinationOffset, length);
            }
        }


        /**
         * i is a byte count. ds must hold at least i/8 elements. Reading always starts at data[0].
         */
        public static double[] readDoubles(byte[] data, int i, double[] ds)
        {
            int count = i / 8;
            int outputIndex = 0;
            int inputIndex=0;
            for (int j = 0; j <count; j++)
            {
                ds[outputIndex++] = readDouble(data, inputIndex);
                inputIndex += 8;
            }
            return ds;
        }



        /**
         * i is a byte count; 8 bytes per element, and a trailing partial element is ignored.
         */
        public static long[] readLongs(byte[] data, int i)
        {
            long[] ls = new long[i / 8];
            int count = ls.length;
            int outputIndex = 0;
            int inputIndex=0;
            for (int j = 0; j <count; j++)
            {
                ls[outputIndex++] = readLongLE(data, inputIndex);
                inputIndex += 8;
            }
            return ls;
        }

        /**
         * i is a byte count; 4 bytes per element, so i=10 gives 2 ints.
         */
        public static int[] readInts(byte[] data, int i)
        {
            int[] ls = new int[i / 4];
            int count = ls.length;
            int outputIndex = 0;
            int inputIndex=0;
            for (int j = 0; j < count; j++)
            {
                ls[outputIndex++]=readIntLE(data, inputIndex);
                inputIndex += 4;
            }
            return ls;
        }

        /**
         * Packs a primitive array little-endian, size bytes per element.
         */
        private static byte[] toBytesArray(Object array, int size)
        {
            int n = java.lang.reflect.Array.getLength(array);
            java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(n * size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < n; i++)
            {
                Object v = java.lang.reflect.Array.get(array, i);
                if (v instanceof Float) buf.putFloat((Float) v);
                else if (v instanceof Double) buf.putDouble((Double) v);
                else if (size == 2) buf.putShort(((Number) v).shortValue());
                else if (size == 4) buf.putInt(((Number) v).intValue());
                else buf.putLong(((Number) v).longValue());
            }
            return buf.array();
        }

        private static void readFloatRange(byte[] data, int offset, float[] dest, int destOffset, int count)
        {
            for (int i = 0; i < count; i++)
            {
                dest[destOffset + i] = readFloat(data, offset + (i << 2));
            }
        }
}
