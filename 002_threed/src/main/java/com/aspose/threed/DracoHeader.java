/*
 * Reads and writes the fixed Draco header and holds shared static helpers for the Draco codec.
 * readHeader checks the DRACO magic and parses the version, geometry type, method and flags.
 * encodePointCloud picks a mesh or k-d tree encoder, writes a header matching it and lets that
 * encoder append the body. The other helpers cover variable-length integer reading and writing,
 * symbol decoding through RansSymbolReader, byte comparison and hashing, entropy and bit-size
 * estimates, and small vector arithmetic on LongTriple values.
 */
package com.aspose.threed;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;

final class DracoHeader{
    /**
     * The five ASCII bytes that open every Draco stream; readHeader compares against them and
     * encodePointCloud writes them.
     */
    private static final byte[] MAGIC = new byte[]{ 'D','R','A','C','O'};

    private byte versionMajor;
    private byte versionMinor;

    /**
     * Filled by readHeader; DracoMesh.decodeGeometry decodes geometryType 1 as a mesh and 0 as a
     * point cloud, and ignores any other value.
     */
    public int version;
    public short flags;
    public int geometryType;
    public int method;


    /**
     * Returns null when fewer than five bytes can be read or the magic differs, so detection fails
     * quietly; once the magic matches, the remaining six header bytes are read without a length
     * check.
     */
    public static DracoHeader readHeader(DataReader input) throws DataFormatException{
        byte[] magic = new byte[MAGIC.length];
        if(!input.tryRead(magic)) // not enough data to read, fail to detect
            return null;
        if(compareBytes(magic, 0, MAGIC, 0, MAGIC.length) != 0)
            return null;
        DracoHeader dh = new DracoHeader();
        dh.geometryType = -1;
        dh.method = 0;

        dh.versionMajor = input.readByte();
        dh.versionMinor = input.readByte();
        // For example major 2 and minor 2 give 22; the minor byte is masked so values above 127
        // stay positive.
        dh.version = dh.versionMajor * 10 + (0xFF & dh.versionMinor);

        dh.geometryType = 0xFF & input.readByte();
        dh.method = 0xFF & input.readByte();
        // The header is magic (5 bytes), major, minor, geometry type, method and flags (2 bytes),
        // eleven bytes in all, which is the layout encodePointCloud writes.
        dh.flags = input.readShort();
        return dh;

    }

    static void checkFileExists(String path) throws FileNotFoundException {
        if (Files.exists(Paths.get(path)))
            return;
        throw new FileNotFoundException();
    }

    /**
     * Decodes componentNumber values into data. A zero count reads nothing, not even the mode
     * byte, and a negative count is rejected. In mode 0 (tagged), one token is decoded per group
     * of numComponents values, and each value of the group is then read from the bit stream with
     * that token's bit count. In mode 1, every value is decoded directly as a symbol.
     */
    static void decodeSymbols(int componentNumber, int numComponents, DataReader buffer, OffsetIndex data) throws DataFormatException {
        if (componentNumber < 0)
            throw new DataFormatException();
        if (componentNumber == 0)
            return;
        byte mode = buffer.readByte();
        boolean isTaggedMode = mode == 0;
        if (isTaggedMode) {
            int[] val = new int[1];
            int dst = 0;
            // Tagged mode uses a fixed 5-bit symbol table, and bit decoding starts after the table
            // and the symbol data.
            RansSymbolReader coder = new RansSymbolReader(5);
            coder.readTable(buffer);
            coder.readData(buffer);
            // A non-empty request paired with an empty symbol table is malformed data.
            if (componentNumber > 0 && coder.getCount() == 0)
                throw new DataFormatException();
            buffer.startBitDecoding(false);
            for (int i = 0; i < componentNumber; i += numComponents) {
                int token = coder.decodeSymbol();
                for (int j = 0; j < numComponents; j++) {
                    if (!buffer.decodeBits(token, val))
                        throw new DataFormatException();
                    data.setAt(dst++, val[0]);
                }
            }
            coder.reset();
            buffer.endBitDecoding();
        } else if (mode == 1) {
            // In mode 1 the symbol width is read from the stream as an unsigned byte.
            int scaledSymbolBits = 0xFF & buffer.readByte();
            RansSymbolReader symbolReader = new RansSymbolReader(scaledSymbolBits);
            symbolReader.readTable(buffer);
            if (componentNumber > 0 && symbolReader.getCount() == 0)
                throw new DataFormatException();
            symbolReader.readData(buffer);
            for (int i = 0; i < componentNumber; i++)
                data.setAt(i, symbolReader.decodeSymbol());
            symbolReader.reset();
        } else
            throw new DataFormatException();
    }

    /**
     * Reads a base-128 value with the low bits first: each byte gives 7 bits, and a set high bit
     * means the next byte, read recursively, holds the higher bits. For example 0xAC 0x02 gives (2
     * << 7) | 0x2C = 300.
     */
    public static int readVarInt(DataReader reader) throws DataFormatException {
        int tmp = reader.readByte();
        if ((255 & tmp & 0x80) != 0)
            return (readVarInt(reader) << 7) | (255 & tmp & 0x7F);
        else
            return 255 & tmp;
    }

    /**
     * Same scheme as readVarInt, truncated to 16 bits.
     */
    public static short readVarShort(DataReader reader) throws DataFormatException {
        short tmp = (short) reader.readByte();
        if (((255 & tmp) & 0x80) != 0)
            return (short) ((readVarShort(reader) << 7) | ((255 & tmp) & 0x7F));
        else
            return (short) (255 & tmp);
    }

    /**
     * Same scheme in 64 bits; the 255L mask keeps the sign of the read byte from spreading into
     * the result.
     */
    public static long readVarLong(DataReader reader) throws DataFormatException {
        long tmp = reader.readByte();
        if (((255L & tmp) & 0x80) != 0)
            return (readVarLong(reader) << 7) | ((255L & tmp) & 0x7F);
        else
            return 255L & tmp;
    }

    /**
     * Encodes a point cloud or mesh into a byte array
     *
     * @param cloud geometry to encode
     * @param options encoding options
     * @return the encoded bytes
     * @throws DataFormatException if encoding fails
     */
    public static byte[] encodePointCloud(VertexTable cloud, DracoEncodeSettings options)
            throws DataFormatException {
        if (cloud == null)
            throw new IllegalArgumentException("Argument m cannot be null");
        if (options == null)
            throw new IllegalArgumentException("Argument options cannot be null");
        DataWriter writer = new DataWriter();
        DracoPointCloudEncoder files;
        // Only a DracoMesh with at least one face uses a mesh encoder; a face-less DracoMesh and
        // any other table go to the k-d tree point cloud encoder.
        if (cloud instanceof DracoMesh && ((DracoMesh) cloud).getFaceCount() > 0) {
            DracoMeshEncoder mesh;
            // NO_COMPRESSION selects Int3ArrayWriter, and any other level selects the edgebreaker
            // encoder.
            if (options.getCompressionLevel() == CompressionLevel.NO_COMPRESSION)
                mesh = new Int3ArrayWriter();
            else
                mesh = new DracoEdgebreakerMeshEncoder();
            mesh.setContext((DracoMesh) cloud);
            files = mesh;
        } else {
            // The k-d tree path needs every attribute to pass canEncodePointCloud; otherwise it
            // throws before any byte is written.
            if (!canEncodePointCloud(cloud, options))
                throw new IllegalStateException("KD Tree encoder is not supported on this point cloud.");
            DracoKdTreePointCloudEncoder cloudEncoder = new DracoKdTreePointCloudEncoder();
            cloudEncoder.setScene(cloud);
            files = cloudEncoder;
        }
        byte[] marker = MAGIC;
        writer.write(marker, 5);

        // Major version 2; the minor version is 2 for any DracoMesh, including a face-less one,
        // and 3 for other tables.
        int versionMinor = cloud instanceof DracoMesh ? 2 : 3;
        writer.write((byte) 2);
        writer.write((byte) versionMinor);
        // Geometry type and method come from the chosen encoder, so on decoding, decodeGeometry
        // picks the matching reader.
        writer.write((byte) files.getGeometryType());
        writer.write((byte) files.getMethod());
        // The flags are always written as zero.
        writer.write((short) 0);
        files.write(options, writer);
        // The writer's array can be longer than its content, so it is returned as is only when the
        // lengths agree; otherwise the used prefix is copied.
        if (writer.toByteArray().length == writer.size())
            return writer.toByteArray();
        byte[] binaryData = new byte[writer.size()];
        System.arraycopy(writer.toByteArray(), 0, binaryData, 0, writer.size());

        return binaryData;
    }

    /**
     * Checks whether every attribute of the point cloud can be encoded
     *
     * @param cloud geometry to check
     * @param options encoding options
     * @return true if all attributes are supported
     */
    private static boolean canEncodePointCloud(VertexTable cloud, DracoEncodeSettings options) {
        for (int i = 0; i < cloud.getAttributeCount(); i++) {
            PointAttribute att = cloud.getAttribute(i);
            // Accepted data types are 1 to 6 and 9; any other type rejects the whole table.
            if (att.getDataType() != 9 && att.getDataType() != 6 && att.getDataType() != 4 &&
                    att.getDataType() != 2 && att.getDataType() != 5 && att.getDataType() != 3 &&
                    att.getDataType() != 1)
                return false;
            // Float data (type 9) also needs positive quantization bits, and getQuantizationBits
            // throws for attribute types other than 0 to 3.
            if (att.getDataType() == 9 && options
                    .getQuantizationBits(att) <= 0)
                return false;
        }
        return true;
    }

    public static void fillMinusOne(int[] input, int length) {
        for (int i = 0; i < input.length; i++) {
            input[i] = -1;
        }
    }

    /**
     * Returns the next index, wrapping to 0 after the last corner
     *
     * @param param0 current index
     * @param numCorners number of corners
     * @return the next index
     */
    public static int nextIndexWrapped(int param0, int numCorners) {
        // For example, with three corners 0 goes to 1, 1 to 2 and 2 back to 0.
        if (param0 == numCorners - 1)
            return 0;
        return param0 + 1;
    }

    /**
     * Byte size of one component of a Draco data type, for example 4 for type 9, which the
     * importer reads as floats; unknown types give -1.
     */
    public static int componentSize(int type) {
        switch (type) {
            case 3:
            case 4:
                return 2;
            case 1:
            case 2:
            case 11:
                return 1;
            case 5:
            case 6:
            case 9:
                return 4;
            case 7:
            case 8:
            case 10:
                return 8;
            default:
                return -1;
        }
    }

    /**
     * Replaces fieldBitsCount bits of input[0], starting at startBit, with value shifted right by
     * bitLength. For example, with startBit 4 and fieldBitsCount 3 the mask is 0b111 << 4 = 0x70,
     * and value 0b101 with bitLength 0 sets bits 4 to 6 to 101 and leaves the other bits alone.
     */
    public static void setBitField(int[] input, int startBit, int value, int bitLength, int fieldBitsCount) {
        int fieldMask = (0xFFFFFFFF >>> (32 - fieldBitsCount)) << startBit;
        input[0] = (input[0] & ~fieldMask) | ((value >>> bitLength << startBit) & fieldMask);
    }

    /**
     * Counts the shifts until n reaches zero, treating n as unsigned: 8 gives 3, 1 gives 0, 0
     * gives -1 and any negative n gives 31.
     */
    public static int floorLog2(int n) {
        int count = -1;
        for (; (n & 0xFFFFFFFFL) != 0; n >>>= 1)
            count++;
        return count;
    }

    public static LongTriple addVectors(LongTriple a, LongTriple b) {
        return new LongTriple(a.first + b.first, a.second + b.second, a.third + b.third);
    }

    public static LongTriple subtractVectors(LongTriple a, LongTriple b) {
        return new LongTriple(a.first - b.first, a.second - b.second, a.third - b.third);
    }

    /**
     * Integer division truncates each component toward zero, and a zero c throws
     * ArithmeticException.
     */
    public static LongTriple divideVector(LongTriple a, long c) {
        return new LongTriple(a.first / c, a.second / c, a.third / c);
    }

    public static LongTriple multiplyVector(LongTriple a, long c)  {
        return new LongTriple(a.first * c, a.second * c, a.third * c);
    }

    public static long dotVectors(LongTriple a, LongTriple b) {
        return a.first * b.first + a.second * b.second + a.third * b.third;
    }

    public static long sumAbsValues(OffsetIndex vals) {
        long sum = 0;
        for (int i = 0; i < vals.length(); i++) {
            sum += Math.abs(vals.getAt(i));
        }
        return sum;
    }

    public static long manhattanLength(LongTriple a) {
        return Math.abs(a.first) + Math.abs(a.second) + Math.abs(a.third);
    }

    /**
     * Compare first[firstOffset..firstOffset+length) with second[secondOffset..secondOffset+length)
     *
     * @param first first array
     * @param firstOffset Start index of first
     * @param second second array
     * @param secondOffset Start index of second
     * @param length Comparison length
     * @return 0 if the ranges are equal, otherwise the comparison of the first differing bytes
     */
    static int compareBytes(byte[] first, int firstOffset, byte[] second, int secondOffset, int length) {
        for (int i = 0, j = firstOffset, k = secondOffset; i < length; i++, j++, k++) {
            // Bytes compare as signed values, so 0x80 sorts before 0x7F.
            int compare = Byte.compare(first[j], second[k]);
            if (compare != 0)
                return compare;
        }
        return 0;
    }

    /**
     * Calculate a FNV1a hash value of the given byte array, followed by extra bit mixing
     *
     * @param bytes source bytes
     * @param offset start index
     * @param length number of bytes
     * @return the hash value
     */
    static long hashBytes(byte[] bytes, int offset, int length) {
        // Each byte is folded in as an unsigned value by XOR and then multiply; the shift-and-add
        // steps afterwards spread the bits further.
        long hash = 2166136261L;
        for (int i = offset, j = length + offset; i < j; i++) {
            hash ^= bytes[i] & 255;
            hash *= 16777619;
        }

        hash += hash << 13;
        hash ^= hash >> 7;
        hash += hash << 3;
        hash ^= hash >> 17;
        hash += hash << 5;

        return hash;
    }

    /**
     * Estimated entropy in bits of the given values
     *
     * @param bytes values to estimate
     * @param length Valid number of values
     * @param maxSymbol largest symbol value
     * @param numSymbolsOut receives the number of distinct symbols
     * @return the entropy in bits
     */
    static long entropyOf(OffsetIndex bytes, int length, int maxSymbol, int[] numSymbolsOut) {
        int numSymbols = 0;
        // Every value must lie in 0..maxSymbol because it indexes this histogram. For example
        // values 0,0,1,1 with length 4 give -(2 * log2 0.5 + 2 * log2 0.5) = 4 bits and
        // numSymbolsOut[0] = 2.
        int[] pdf = new int[maxSymbol + 1];
        // Count the occurrences of each symbol
        for (int i = 0; i < length; i++)
            pdf[bytes.getAt(i)]++;
        double entropy = 0.0;
        double totalValues = length;
        double logVal = Math.log(2);
        for (int i = 0; i < maxSymbol + 1; i++) {
            if (pdf[i] > 0) {
                numSymbols++;
                // Adds count * log2(probability), which is never positive, so the sum is negated
                // at the end and truncated to a long.
                entropy += pdf[i] *
                        Math.log(1.0 * pdf[i] / totalValues) / logVal;
            }
        }
        numSymbolsOut[0] = numSymbols;
        // Return the entropy of the stream.
        return (long) -entropy;
    }

    /**
     * Estimates 8 bits per distinct symbol, plus 8 bits per symbol and per each further 64 values.
     * For example length 128 with 2 symbols gives 16 + 8 * (2 + 1) = 40.
     */
    static long estimateBits(int length, int numSymbols) {
        return (long) (numSymbols * 8) +
                8 * (numSymbols + (length - numSymbols) / 64);
    }

    /**
     * Writes 7 bits per byte with the low bits first and sets 0x80 while more bytes follow, so 300
     * becomes 0xAC 0x02; it always returns true.
     */
    public static boolean writeVarLong(long value, DataWriter writer) {
        byte b = (byte) 0;
        b |= (byte) (value & 0x7F);
        if (value >= 128) { // if value >= 128
            b |= 0x80; // Set continuation bit
            writer.write(b);
            if (!(writeVarLong(value >>> 7, writer)))
                return false;
        } else {
            writer.write(b);
        }
        return true;
    }

    /**
     * Same layout as writeVarLong, but value is treated as unsigned 32-bit, so a negative int
     * takes five bytes.
     */
    public static boolean writeVarInt(int value, DataWriter writer) {
        byte b = (byte) 0;
        b |= (byte) (value & 0x7F);
        if (((value) & 0xFFFFFFFFL) >= 128) { // if value >= 128
            b |= 0x80; // Set continuation bit
            writer.write(b);
            if (!(writeVarInt(value >>> 7, writer)))
                return false;
        } else {
            writer.write(b);
        }
        return true;
    }
}
