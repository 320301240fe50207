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

        byte[] paddedSignature = EntityRecord.stripLeadingZeros(signature);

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
        byte[] decryptData = EntityRecord.padLeft(encrypted, keyBitLength >> 3);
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

    
    /**
     * One tree is built per table entry, and each gets codes assigned before decoding starts.
     */
    public static double[] decodeDoubles(DoubleSegment s) throws IOException
    {
        ArrayList trackDatas = new ArrayList();
        SearchNode[] trees = new SearchNode[s.getTable().rowCount()];
        for (int i = 0; i < trees.length; i++)
        {
            SearchNode tree = ByteUtils.buildTree(s.getTable().getRow(i));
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
        return (double[]) ArrayHelper.toArray(values.toArray(), double.class);
    }
     
     
     /**
      * Same scheme as decodeDoubles, with int values taken from each edge's index4.
      */
     public static int[] decodeInts(IntSegment s) throws IOException 
     {
        ArrayList trackDatas = new ArrayList();
        RankedSearchNode[] trees = new RankedSearchNode[s.getTable().rowCount()];
        for (int i = 0; i < trees.length; i++) 
        {
            RankedSearchNode tree = ByteUtils.buildIntTree(s.getTable().getRow(i));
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
     private static int[] decodeIntValues(IntSegment s, RankedSearchNode[] trees) throws IOException 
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
        return (int[]) ArrayHelper.toArray(values.toArray(), int.class);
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

      public static void writeIntLE(byte[] data, int offset, int value)
        {
            data[offset + 0] = (byte) value;
            data[offset + 1] = (byte) (value >>> 8);
            data[offset + 2] = (byte) (value >>> 16);
            data[offset + 3] = (byte) (value >>> 24);
        }
}
