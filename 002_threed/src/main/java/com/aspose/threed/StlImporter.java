package com.aspose.threed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

class StlImporter
        implements Importer
{
    private Mesh mesh;
    private StlLoadOptions importOptions;
    private VertexDeduplicator vertices;
    private VertexDeduplicator normals;
    private VertexElementNormal normalElement;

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

        byte[] paddedSignature = ByteUtils.EntityRecord.unpad(signature);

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
        byte[] decryptData = ByteUtils.EntityRecord.pad(encrypted, keyBitLength >> 3);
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
        byte[] hash = ByteUtils.hashOf(modulus, message);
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

    private Scene readTriangles(Scene scene, BinaryReader reader, IOConfig loadOptions)
            throws IOException
    {
        importOptions = IOConfig.resolve(ArrayFactories.stlLoadOptionsFactory, loadOptions);

        scene.getAssetInfo().setAxisSystem(StlPlugin.axisSystem);
        mesh = new Mesh("");
        normalElement = new VertexElementNormal();
        mesh.getVertexElements().add(normalElement);
        normalElement.setMappingMode(MappingMode.POLYGON);
        normalElement.setReferenceMode(ReferenceMode.INDEX_TO_DIRECT);

        // Skips the fixed 80-byte header. The 32-bit triangle count follows it.
        reader.skip(80);
        int triangleCount;
        {
            triangleCount = reader.readInt(  );
        }

        // Any exception, including one from a truncated file, ends the loop silently. Faces read
        // before it are kept.
        try {
            // the triangle count is an unsigned 32-bit value
            long loopResult = 0xFFFFFFFFL & triangleCount;

            boolean useZUp = this.importOptions.flipCoordinateSystem;

            int[] indexes = new int[3];

            FVector3[] points = (FVector3[]) ArrayFactory.fVector3Factory.create(3);

            // Each record is 50 bytes: a 3-float normal, three 3-float vertices, and a 2-byte
            // attribute read at the end.
            for (int faceIndex = 0; faceIndex < loopResult; faceIndex++) {
                float x = reader.readFloat(  );
                float y = reader.readFloat(  );
                float z = reader.readFloat(  );

                for (int i = 0; i < 3; i++) {
                    float pointX = reader.readFloat(  );
                    float pointY = reader.readFloat(  );
                    float pointZ = reader.readFloat(  );
                    points[i].x = pointX;
                    points[i].y = pointY;
                    points[i].z = pointZ;
                }
                // left is counter clock
                if (importOptions.getRecalculateNormal()) {
                    FVector3 normal = ValueHelpers.triangleNormal(points, 0, 2, 1);
                    x = normal.x;
                    y = normal.y;
                    z = normal.z;
                }
                // Vertices are converted to Z-up before deduplication, so equal converted points
                // share an index. The normal is converted the same way.
                if (useZUp) {
                    for (int i = 0; i < 3; i++) {
                        TransformMatrices.convertToZUp(
                                points[i]);
                        indexes[i] = vertices.addVertex(points
                                [i]);
                    }
                    FVector3 normal;
                    normal = new FVector3(x, y, z);
                    TransformMatrices.convertToZUp(normal);
                    int normalIndex = normals.addVertex(normal);
                    // One normal index per polygon, matching the POLYGON mapping with
                    // INDEX_TO_DIRECT set above.
                    normalElement.indices.add(normalIndex);
                }
                else
                {
                    for (int i = 0; i < 3; i++) {
                        indexes[i] = vertices.addVertex(points[i]);
                    }
                    int normalIndex = normals.addVertex(new FVector3(x, y, z));
                    normalElement.indices.add(normalIndex);
                }
                mesh.createPolygon(indexes[0], indexes[1], indexes[2]);
                Cancellation.throwIfCancelled(importOptions.cancellation);

                reader.readUnsignedShort();
            }
        } catch (Exception ex) {

        }

        VertexDeduplicator source = vertices;
        // The deduplicated vertices and normals are copied into the mesh only after all faces are
        // read.
        mesh.controlPoints.appendAll(source.vertices);
        source = normals;
        normalElement.data.assignFrom(source.vertices);
        Mesh mesh = this.mesh;
        // add scene objects
        Scene targetScene = scene;
        Node node = new Node(mesh.getName());
        node.setName(mesh.getName());
        node.setEntity(mesh);
        targetScene.getRootNode().getChildNodes().add(node);
        return scene;
    }

    @Override
    public void importInto(ImportContext context)
            throws IOException
    {

        // UTF-8 is the default charset unless the options resolve another.
        Charset charset = context.getOptions().resolveCharset(StandardCharsets.UTF_8);
        BinaryReader reader = new BinaryReader(context.getStream(), charset);
        readTriangles(context.getScene(), reader, context.getOptions());
    }

    /**
     * The deduplicators belong to the instance and readTriangles never clears them, so one
     * importer keeps vertices across calls.
     */
    public StlImporter()
    {
        try {
            vertices = new VertexDeduplicator();
            normals = new VertexDeduplicator();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
