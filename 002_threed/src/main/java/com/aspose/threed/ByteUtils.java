package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.bouncycastle.crypto.OutputDigestCalculator;
import org.bouncycastle.crypto.fips.FipsSHS;

class ByteUtils implements Importer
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
     * Results come back through one-element arrays. Both are reset to "" first, so a false return
     * never leaves stale values. Text after '#' is dropped. The line splits at whichever of the
     * first space or tab comes first: "vertex 1 2 3" gives "vertex" and "1 2 3". Returns false for
     * null, blank or comment-only lines.
     */
    private static boolean splitKeyword(String sline, String[] keyword, String[] result)
    {
        keyword[0] = "";
        result[0] = "";
        if (sline == null)
            return false;
        sline = sline.trim();
        int hashPos = sline.indexOf('#');
        if (hashPos != -1)
            sline = BinarySceneImporter.trimTrailingSpaces(sline.substring(0, hashPos));
        if (sline != null && sline.length() != 0)
        {
            int nextSpace = sline.indexOf(' ');
            int nextTab = sline.indexOf('\t');
            int min = -1;
            if (nextSpace == -1 && nextTab == -1)
            {
                keyword[0] = sline.trim();
            }
            else
            {
                if (nextSpace == -1)
                {
                    min = nextTab;
                }
                else if (nextTab != -1 && nextSpace > nextTab)
                {
                    min = nextTab;
                }
                else
                {
                    min = nextSpace;
                }
                keyword[0] = sline.substring(0, min).trim();
                result[0] = sline.substring(min + 1).trim();
            }
            return true;
        }
        return false;
    }

    @Override
    public void importInto(ImportContext context) throws IOException
    {
        // Overwrites any encoding the caller set.
        context.getOptions().setEncoding( StandardCharsets.UTF_8);
        BinaryReader6 reader = new BinaryReader6(context.getStream());
        Scene scene = context.getScene();
        IOConfig config = context.getOptions();
        StlLoadOptions options = IOConfig.resolve(ArrayFactories.stlLoadOptionsFactory, config);
        String[] str1 = new String[1];
        String[] str2 = new String[1];

        scene.getAssetInfo().setAxisSystem(StlPlugin.axisSystem);
        Vector4List points = Vector4List.ofOnes();
        VectorStore vs = VectorStore.ofVector3(10);
        Mesh mesh = null;
        PolygonBuilder pb = null;
        VertexElementNormal ne = null;
        FVector3 normal = new FVector3();
        Vector4List vts = Vector4List.ofOnes();
        // Checks cancellation once per line, so a long file can be stopped between lines.
        while (!reader.isEnd())
        {
            LoadOptions op = (LoadOptions)config;
            Cancellation.checkCancelled(op.cancellation);//添加取消任务
            String line = reader.readLine();

            if (ByteUtils.splitKeyword(line, str1, str2))
            {
                String kw = str1[0];
                String rest = str2[0];
                if ("solid".equals(kw))
                {
                    mesh = new Mesh(rest);
                    pb = new PolygonBuilder(mesh);
                    VertexElement ve = mesh.createElement(VertexElementType.NORMAL);
                    ne = ve instanceof VertexElementNormal ? (VertexElementNormal) ve : null;

                    ne.setMappingMode(MappingMode.POLYGON);
                    ne.setReferenceMode(ReferenceMode.DIRECT);
                    continue;
                }
                if ("vertex".equals(kw))
                {
                    vts.addPoint3Vector(Vector3.parse(rest));
                    continue;
                }
                if ("facet".equals(kw))
                {
                    // For "facet normal nx ny nz", the second split drops the word after "facet",
                    // leaving the three components to parse. Clearing vts here keeps each facet's
                    // vertices separate.
                    ByteUtils.splitKeyword(rest, str1, str2);
                    normal.copyFrom(FVector3.parse(str2[0]));
                    vts.clear();
                    continue;
                }
                if ("endfacet".equals(kw))
                {
                    // Facets with fewer than three vertices, or that come before any "solid" line,
                    // add nothing.
                    if (pb != null && vts.size() >= 3)
                    {
                        if (options.getRecalculateNormal())
                        {
                            //compute triangle normal
                            normal.copyFrom(new FVector3(ValueHelpers.triangleNormal(vts.getVector3(0), vts.getVector3(2), vts.getVector3(1))));
                        }
                        // This is the squared length. Only normals with squared length in (0.99,
                        // 1.01) keep the facet, roughly length 0.995 to 1.005. For example, (0.6,
                        // 0.8, 0) gives 1.0 and is kept, while a zero normal drops the facet.
                        float len = normal.x * normal.x + normal.y * normal.y + normal.z * normal.z;
                        if (len > 0.990000000000D && len < 1.0100000000000D)
                        {
                            pb.begin();

                            // Each vertex is appended as a new control point with no sharing, so
                            // its index is always the current last position.
                            for (int i = 0; i < vts.size(); i++)
                            {
                                points.addVector(vts.getVector(i));
                                pb.addVertex(points.size() - 1);
                            }
                            pb.end();
                            // Exactly one normal is added per polygon built, which keeps the
                            // normal list aligned with POLYGON mapping and DIRECT reference.
                            vs.add(normal);
                        }
                    }
                    continue;
                }
                // Any keyword starting with "endsolid" closes the mesh; one seen before a "solid"
                // line is ignored.
                if (!kw.startsWith("endsolid") || mesh == null)
                    continue;
                mesh.controlPoints.assignRaw(points);
                ne.data.assignFrom(vs);
                Mesh m = mesh;
                Scene s = scene;
                // The node takes the mesh's name, which is the text after "solid".
                Node dwg = new Node(m.getName());
                dwg.setName(m.getName());
                dwg.setEntity(m);
                s.getRootNode().getChildNodes().add(dwg);
            }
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
