package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.bouncycastle.crypto.OutputDigestCalculator;
import org.bouncycastle.crypto.fips.FipsSHS;

class ByteUtils
{
    /**
     * Picks the digest from the key size in bytes: 128 gives SHA-1, 256 gives SHA-256, and any
     * other size throws. The key length is checked before data, so a bad key length fails first
     * even when data is null.
     */
    public static byte[] digest(byte[] publicKey, byte[] data) {

            FipsSHS.Parameters algorithm;
            switch (publicKey.length) 
            {
                case 128: 
                {
                    algorithm = FipsSHS.SHA1;
                    break;
                }
                case 256: 
                {
                    algorithm = FipsSHS.SHA256;
                    break;
                }
                default: 
                {
                    throw new IllegalStateException(MessageFormat.format("Unexpected public key modulus length: {0}", publicKey.length));
                }
            }
            OutputDigestCalculator digester = new FipsSHS.OperatorFactory().createOutputDigestCalculator(algorithm);
            if (data == null)
                throw new NullPointerException("input");
            // Resets the calculator so the digest covers only this input.
            digester.reset();
            byte[] input= data;
            digester.getDigestStream().update(input, 0, input.length);
            return digester.getDigest();
        }
    
    
    /**
     * Returns true only when the signature length equals the modulus length and every byte of the
     * decoded block matches the block built from data.
     */
    static boolean verifySignature(byte[] modulus, byte[] exponent, byte[] data, byte[] signature)
            throws Exception
    {
        boolean isPartialPresenta = false;

        // A length mismatch records thread value 1 and forces a false result, but checking still
        // goes on.
        if (signature.length != modulus.length) {
            ThreadState.setThreadValue(1);
            isPartialPresenta = true;
        }

        byte[] paddedSignature = ByteUtils.EntityRecord.stripLeadingZeros(signature);

        boolean signatureValid = true;
        ByteUtils.RsaKey rsaKey = new ByteUtils.RsaKey(modulus, exponent);
        byte[] encrypted = null;
        if (paddedSignature != null && paddedSignature.length > 0) {
            // Signum 1 reads the bytes as an unsigned big-endian number.
            BigInteger val = new BigInteger(1, paddedSignature);//paddedSignature is BigEndian
            BigInteger result = val.modPow(rsaKey.exponent, rsaKey.modulus);
            encrypted = result.toByteArray(); //return big-endian byte array
        }
        else
        {
            encrypted = new byte[0];
        }

        int keyBitLength = rsaKey.modulus.bitLength();
        // Left-pads to the key size in bytes; a 1024-bit modulus gives 128.
        byte[] decryptData = ByteUtils.EntityRecord.padLeft(encrypted, keyBitLength >> 3);
        byte[] signInput = buildSignature(modulus, data, decryptData.length);
        if (decryptData.length != signInput.length)
        {
            signatureValid = false;
        }
        else
        {
            // Every byte is compared; the loop never exits early on a mismatch.
            for (int i = 0; i < decryptData.length; i++)
            {
                signatureValid = signatureValid && (decryptData[i] == signInput[i]);
            }
        }

        ChunkState chunkState = new ChunkState(encrypted);
        chunkState.patch(paddedSignature.length, signInput.length, false);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(encrypted, 0, encrypted.length);
        chunkState.writeChunk(buffer, signInput, paddedSignature.length);

        if (chunkState.isFlagged()) {
            paddedSignature[0] = 0;
            paddedSignature[1] = 17;
        }
        StreamWriter writer = new StreamWriter(chunkState, decryptData, true, chunkState.isFlagged());
        int[] arr = new int[encrypted.length];

        for (int i = 0; i < encrypted.length; i++) {
            arr[i] = encrypted[i];
        }

        writer.exchange(chunkState);
        writer.encodeAll();
        writer.finishBlock(true);
        chunkState.setFlag(true);
        writer.encodeAll();
        writer.writeString("Aspose.Words");
        return isPartialPresenta == false && signatureValid;
    }

    /**
     * Builds 00 01, then 0xFF fill, then 00 and the digest block. Example: a 128-byte key with a
     * 35-byte digest block gets 128-35-3 = 90 fill bytes, 128 bytes in all.
     */
    private static byte[] buildSignature(byte[] modulus, byte[] message, int keyByteLength)
            throws Exception
    {
        ByteArrayOutputStream digestBuffer = new ByteArrayOutputStream();
        digestBuffer.write(digestInfoPrefix(modulus), 0, digestInfoPrefix(modulus).length);
        byte[] hash = ByteUtils.digest(modulus, message);
        digestBuffer.write(hash, 0, hash.length);
        // A key too short for the digest plus 11 bytes records thread value 11. The block is still
        // built, with no fill bytes.
        if (keyByteLength < digestBuffer.size() + 11) {
            ThreadState.setThreadValue(11);
        }
        ByteArrayOutputStream signBuffer = new ByteArrayOutputStream();
        signBuffer.write(0x0);
        // PKCS1 private key padding
        signBuffer.write(1);
        int headerSize = 3;
        for (int i = 0; i < keyByteLength - digestBuffer.size() - headerSize; i++) {
            signBuffer.write(255);
        }
        signBuffer.write(0);
        digestBuffer.writeTo(signBuffer);
        return signBuffer.toByteArray();
    }

    private static byte[] digestInfoPrefix(byte[] modulus)
    {
        byte[] sha1DigestPrefix =
                new byte[] { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14 };
        byte[] sha256DigestPrefix =
                new byte[] { 0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60,(byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };
        String hashName = hashName(modulus);
        if (hashName.equals("SHA1")) {
            return sha1DigestPrefix;
        }
        return sha256DigestPrefix;
    }

    /**
     * The modulus length selects the hash: 128 bytes gives SHA1, 256 gives SHA256, and any other
     * length throws.
     */
    private static String hashName(byte[] modulus)
    {
        switch (modulus.length) {
            case 128:
                return "SHA1";
            case 256:
                return "SHA256";
            default: {
                String format = "Unexpected public key modulus length: {0}";
                Object[] args = new Object[] { modulus.length };
                throw new IllegalStateException(MessageFormat.format(format, args));
            }
        }
    }
    public static final class RsaKey {
        BigInteger modulus;
        BigInteger exponent;

        /**
         * Signum 1 reads each array as an unsigned big-endian magnitude, so a leading 0x80 byte
         * gives 128 and not -128.
         */
        public RsaKey(byte[] modulus, byte[] exponent) {
            this.modulus = new BigInteger(1, modulus);
            this.exponent = new BigInteger(1, exponent);
        }
    }

    
    public static class EntityRecord
    {

        public Object data;

        public String first;

        public String second;

        public String third;

        public String fourth;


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
                BinarySceneImporter.writeInt(data, 0, i);
            }
            else if (type == Short.class)
            {
                short s = ((Number) value).shortValue();
                data = new byte[2];
                BinarySceneImporter.writeShort(data, 0, s);
            }
            else if (type == Long.class)
            {
                long l = ((Number) value).longValue();
                data = new byte[8];
                BinarySceneImporter.writeLong(data, 0, l);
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
                BinarySceneImporter.writeFloat(data, 0, f);
            }
            else if (type == Double.class)
            {
                double d = ((Number) value).doubleValue();
                data = new byte[8];
                BinarySceneImporter.writeDouble(data, 0, d);
            }
            else if (type == int[].class)
            {
                data = BinarySceneImporter.toBytesInts((int[]) value);
            }
            else if (type == short[].class)
            {
                data = BinarySceneImporter.toBytesShorts((short[]) value);
            }
            else if (type == long[].class)
            {
                data = BinarySceneImporter.toBytesLongs((long[]) value);
            }
            else if (type == byte[].class)
            {
                data = (byte[]) value;
            }
            else if (type == float[].class)
            {
                data = BinarySceneImporter.toBytesFloats((float[]) value);
            }
            else if (type == double[].class)
            {
                data = BinarySceneImporter.toBytesDoubles((double[]) value);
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
        public void clear()
        {
            this.first = null;
            this.second = null;
            this.third = null;
            this.fourth = null;
            this.data = null;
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
                (long) (0xFF & data[0]) << 56 |
                (long) (0xFF & data[1]) << 48 |
                (long) (0xFF & data[2]) << 40 |
                (long) (0xFF & data[3]) << 32 |
                (long) (0xFF & data[4]) << 24 |
                (long) (0xFF & data[5]) << 16 |
                (long) (0xFF & data[6]) << 8 |
                0xFF & data[7];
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
            BinarySceneImporter.readFloatRange(data, 0, objs, 0, objs.length);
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
                ds[outputIndex++] = BinarySceneImporter.readDouble(data, inputIndex);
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
                ls[outputIndex++] = BinarySceneImporter.readLongAt(data, inputIndex);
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
                ls[outputIndex++]=BinarySceneImporter.readInt(data, inputIndex);
                inputIndex += 4;
            }
            return ls;
        }
    }
    /**
     * One tree is built per table entry, and each gets codes assigned before decoding starts.
     */
    public static double[] decodeDoubles(DoubleSegment s) throws IOException
    {
        ArrayList trackDatas = new ArrayList();
        SearchNode[] trees = new SearchNode[s.getTable().count()];
        for (int i = 0; i < trees.length; i++)
        {
            SearchNode tree = ByteUtils.buildTree(s.getTable().getEdges(i));
            TrackData tc = new TrackData();
            trackDatas.add(tc);
            ByteUtils.assignCodes(tree, tc);
            trees[i] = tree;
        }
        return decodeValues(s, trees);
    }
    
    /**
     * Pairs popped from the heap are merged under a new internal node until one root remains.
     * Internal nodes get symbol 246267631, and leaves keep the symbol from the edge.
     */
    private static SearchNode buildTree(WeightedEdge[] edges) {
            CandidateHeap heap = new CandidateHeap();
            for (WeightedEdge rc : edges) {
                SearchNode node = new SearchNode();
                node.index.symbol = rc.first;
                node.key = rc.second;
                node.distance = rc.weight;
                heap.push(node);
            }
            while (heap.size() > 1) {
                SearchNode s = new SearchNode();
                s.index.symbol = 246267631;
                s.left = heap.pop();
                s.right = heap.pop();
                heap.push(s);
            }
            return heap.pop();
        }
    
    
     /**
      * Walks the tree while building each leaf's bit path. A left step appends 1 and a right step
      * appends 0. kind holds the bits and version holds the depth. Both are restored after each
      * child, so the sibling starts from the parent's prefix. Example: the root's left leaf gets
      * code 1, length 1; right then left gets 0b01, length 2.
      */
     private static void assignCodes(SearchNode r, TrackData tc) 
     {
            if (r.left != null) {
                tc.kind = (short)(((short)((short)(tc.kind & 65535) << 1)) | 1);
                tc.version++;
                ByteUtils.assignCodes(r.left, tc);
                tc.version--;
                tc.kind = (short)(tc.kind >> 1);
            }
            if (r.right != null) {
                tc.kind = (short)((short)(tc.kind & 65535) << 1);
                tc.version++;
                ByteUtils.assignCodes(r.right, tc);
                tc.version--;
                tc.kind = (short)(tc.kind >> 1);
            }
            // Only nodes without a right child record a code. Entries are inserted at the front,
            // so the list ends up in reverse visit order.
            if (r.right != null) {
                return;
            }
            r.index.code = tc.kind & 65535;
            r.index.length = tc.version;
            tc.entries.add(0, Struct.byVal(r.index));
        }
     
     
     /**
      * Bit 1 goes left and bit 0 goes right, matching assignCodes. Reaching a leaf emits one value
      * and restarts at the root. Leaves with symbol -2 take the next value from weights in order
      * and throw once weights run out; other leaves emit their own distance.
      */
     private static double[] decodeValues(DoubleSegment s, SearchNode[] trees) throws IOException 
     {
        ArrayList values = new ArrayList();
        GltfBitReader reader = s.getReader();
        int weightIndex = 0;
        double[] weights = s.getWeights();
        for (SearchNode root : trees) {
            SearchNode current = root;
            while (reader.getBitPosition() < s.getOffset()) {
                current = reader.readBits(1) == 1 ? current.left : current.right;
                if (current.left != null || current.right != null) continue;
                if (current.index.symbol == -2) {
                    if (weightIndex >= weights.length)
                        throw new ImportException("OOB data is missing during the decoding stage, the file is malformed.");
                    values.add(weights[weightIndex++]);
                } else {
                    values.add(current.distance);
                }
                current =root;
            }
        }
        return (double[]) ArrayConverter.convert(values.toArray(), double.class);
    }
     
     
     /**
      * Same scheme as decodeDoubles, with int values taken from each edge's index4.
      */
     public static int[] decodeInts(IntSegment2 s) throws IOException 
     {
        ArrayList trackDatas = new ArrayList();
        RankedSearchNode[] trees = new RankedSearchNode[s.getTable().count()];
        for (int i = 0; i < trees.length; i++) 
        {
            RankedSearchNode tree = ByteUtils.buildIntTree(s.getTable().getEdges(i));
            TrackData tc = new TrackData();
            trackDatas.add(tc);
            ByteUtils.assignIntCodes(tree, tc);
            trees[i] = tree;
        }
        return decodeIntValues(s, trees);
     }
     
     /**
      * Same merge as buildTree. The leaf symbol comes from index0, the key from index2 and the
      * emitted value from index4.
      */
     private static RankedSearchNode buildIntTree(FaceIndices[] edges) 
     {
            RankHeap heap = new RankHeap();
            for (FaceIndices rc : edges) 
            {
                RankedSearchNode node = new RankedSearchNode();
                node.index.symbol = rc.index0;
                node.key = rc.index2;
                node.rank = rc.index4;
                heap.push(node);
            }
            while (heap.size() > 1) {
                RankedSearchNode s = new RankedSearchNode();
                s.index.symbol = 246267631;
                s.left = heap.pop();
                s.right = heap.pop();
                heap.push(s);
            }
            return heap.pop();
        }
     
     /**
      * Same code assignment as assignCodes, for ranked nodes.
      */
     private static void assignIntCodes(RankedSearchNode r, TrackData tc) 
     {
            if (r.left != null) {
                tc.kind = (short)(((short)((short)(tc.kind & 65535) << 1)) | 1);
                tc.version++;
                ByteUtils.assignIntCodes(r.left, tc);
                tc.version--;
                tc.kind = (short)(tc.kind >> 1);
            }
            if (r.right != null) {
                tc.kind = (short)((short)(tc.kind & 65535) << 1);
                tc.version++;
                ByteUtils.assignIntCodes(r.right, tc);
                tc.version--;
                tc.kind = (short)(tc.kind >> 1);
            }
            if (r.right != null) {
                return;
            }
            r.index.code = tc.kind & 65535;
            r.index.length = tc.version;
            tc.entries.add(0, Struct.byVal(r.index));
        }
     
     
     /**
      * Same walk as decodeValues. Non-weight leaves emit rank instead of distance.
      */
     private static int[] decodeIntValues(IntSegment2 s, RankedSearchNode[] trees) throws IOException 
     {
        ArrayList values = new ArrayList();
        GltfBitReader reader = s.getReader();
        int weightIndex = 0;
        int[] weights = s.getWeights();
        for (RankedSearchNode root : trees) {
            RankedSearchNode current = root;
            while (reader.getBitPosition() < s.getOffset()) {
                current = reader.readBits(1) == 1 ? current.left : current.right;
                if (current.left != null || current.right != null) continue;
                if (current.index.symbol == -2) {
                    if (weightIndex >= weights.length)
                        throw new ImportException("OOB data is missing during the decoding stage, the file is malformed.");
                    values.add(weights[weightIndex++]);
                } else {
                    values.add(current.rank);
                }
                current = root;
            }
        }
        return (int[]) ArrayConverter.convert(values.toArray(), int.class);
        }
        
        
     public static short readShortLE(byte[] data, int offset)
        {
            return (short) ((short) (0xFF & data[offset]) | (short) ((0xFF & data[offset + 1]) << 8));
        }


      /**
       * Unlike EntityRecord.readIntLE, this has no bounds check and throws on a short array.
       */
      public static int readIntLE(byte[] data, int offset)
        {
            return 0
                | (0xFF & data[offset])
                | (0xFF & data[offset + 1]) << 8
                | (0xFF & data[offset + 2]) << 16
                | (0xFF & data[offset + 3]) << 24;
        }
        
       /**
        * Little-endian; the write order does not change the result.
        */
       public static void writeShortLE(byte[] data, int offset, short value)
        {
            data[offset + 1] = (byte) ((0xFFFF & value) >>> 8);
            data[offset] = (byte) (0xFFFF & value);
        }

      /**
       * Writes only the low three bytes and drops the top byte: 0x12345678 gives 78 56 34.
       */
      public static void writeInt24(byte[] data, int offset, int value)
        {
            data[offset] = (byte) value;
            data[offset + 1] = (byte) (value >>> 8);
            data[offset + 2] = (byte) (value >>> 16);
        }

      public static void writeIntLE(byte[] data, int offset, int value)
        {
            data[offset + 0] = (byte) value;
            data[offset + 1] = (byte) (value >>> 8);
            data[offset + 2] = (byte) (value >>> 16);
            data[offset + 3] = (byte) (value >>> 24);
        }
}
