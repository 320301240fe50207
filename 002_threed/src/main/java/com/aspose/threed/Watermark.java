/*
 * Hides text in a mesh without moving any vertex: each usable polygon's corner order is rotated so
 * its corner nearest a reference point sits at position 0 or 1, encoding one bit. buildPayload
 * wraps the text, optionally encrypted, in a header with magic bytes, flag, checksum and length.
 * embedBits writes those bits into a cloned mesh, splitting triangles if there are too few.
 * extractBits and parsePayload reverse this. Both sides start with the first control point as
 * reference and, when a polygon has no single nearest corner, switch to the next fixed point and
 * restart, so both follow the same sequence.
 */
package com.aspose.threed;

import com.aspose.threed.utils.BitUtils;
import com.aspose.threed.utils.LinkedList;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class Watermark
{
    /**
     * Tried in array order after the first control point; encoder and decoder must share this list
     * and order or the decoder picks different nearest corners.
     */
    private static Vector3[] referencePoints = {
            new Vector3(0.550336, 0.610181, 0.326995),
            new Vector3(49.879396, -2457.753339, -73.290177),
            new Vector3(823648.502004, 346589.598531, -70.37538),
            new Vector3(1626484.921532, 43684146.223306, 4458.348779)
    };


    /**
     * Passed as the third argument to both the encrypt and decrypt calls, so it must stay
     * identical on both sides.
     */
    private static byte[] encryptionKey = {0, 0, 0, 0, 0, 0, 0, 0};


    /**
     * With no password the text is stored unencrypted.
     */
    public static Mesh encodeWatermark(Mesh input, String text) throws IOException
    {
        return encodeWatermark(input, text, null);
    }

    public static Mesh encodeWatermark(Mesh input, String text, String password) throws IOException
    {
        byte[] data = buildPayload(text, password);
        return embedBits(input, data);
    }

    public static String decodeWatermark(Mesh input)
    {
        return decodeWatermark(input, null);
    }
    /**
     * Returns null when no reference point gives a tie-free pass or the bits do not start with a
     * valid header; throws SecurityException for an encrypted payload without a password or one
     * that fails to decrypt.
     */
    public static String decodeWatermark(Mesh input, String password)
    {
        try {
            byte[] data = extractBits(input);
            if(data == null)
                return null;
            return parsePayload(data, password);
        }catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Works on a copy, so the input mesh keeps its order; every valid polygon of the result, in
     * index order, takes the next payload bit.
     */
    private static Mesh embedBits(Mesh mesh, byte[] payload) throws IOException
    {
        Mesh result;
        // Each polygon can carry one bit, so the bit count is compared with the polygon count,
        // e.g. a 12-byte payload needs 96 polygons.
        if(payload.length << 3 > mesh.getPolygonCount())
        {
            Mesh triangulatedMesh = PolygonModifier.triangulate(mesh.clone());
            result = triangulatedMesh;
            // this variable represents the missing bits number if the original mesh isn't enough to store full watermark
            int missingBits = (payload.length << 3) - triangulatedMesh.getPolygonCount();
            LinkedList<Integer> trianglesToModify = new LinkedList<Integer>();
            // Work queue seeded with the last triangle; each split enqueues its two new triangles
            // and then the split one, so later splits move through the queued pieces in turn.
            trianglesToModify.addFirst(triangulatedMesh.getPolygonCount() - 1);
            // Each split adds two triangles, e.g. 90 triangles for 96 bits gives 6 missing bits
            // and three splits; 5 missing also takes three splits, leaving one spare polygon.
            while(missingBits > 0)
            {
                // use next available
                int triangle = trianglesToModify.getFirst().getValue();
                trianglesToModify.removeFirst();
                // Indices the two triangles appended by addTriangle below will receive.
                int t0 = triangulatedMesh.getPolygonCount();
                int t1 = triangulatedMesh.getPolygonCount() + 1;
                // split the triangle into three triangles sharing its centroid
                if (triangulatedMesh.polygons.getLength(triangle) != 3)
                {
                    throw new IllegalStateException("Tessellate only works on triangle");
                }
                int[] corners = new int[3];
                triangulatedMesh.polygons.copyPolygon(triangle, corners);
                Vector3 center = Vector3.div(Vector3.add(Vector3.add(triangulatedMesh.controlPoints.getVector3(corners[0]),
                        triangulatedMesh.controlPoints.getVector3(corners[1])), triangulatedMesh.controlPoints.getVector3(corners[2])), 3.0);
                int centerIndex = triangulatedMesh.controlPoints.size();
                triangulatedMesh.controlPoints.addPoint3Vector(center);
                if (triangulatedMesh.polygons.getLength(triangle) != 3)
                {
                    throw new IllegalStateException("This operation only works for a triangle");
                }
                // The split triangle's slot is rewritten as (c2, c0, center) and two triangles
                // (c1, c2, center) and (c0, c1, center) are appended; each keeps the original edge
                // direction, so winding is preserved.
                int offset = triangulatedMesh.polygons.getOffset(triangle);
                int[] indices = triangulatedMesh.polygons.indices.values;
                indices[offset] = corners[2];
                indices[offset + 1] = corners[0];
                indices[offset + 2] = centerIndex;
                triangulatedMesh.polygons.addTriangle(corners[1], corners[2], centerIndex);
                triangulatedMesh.polygons.addTriangle(corners[0], corners[1], centerIndex);
                // Every vertex element must grow in step with the two new polygons and the new
                // center point, or its data would no longer line up with polygons or control
                // points.
                for (int e = 0; e < triangulatedMesh.vertexElements.size(); e++)
                {
                    VertexElement element = triangulatedMesh.vertexElements.get(e);
                    if (element.mappingMode == MappingMode.POLYGON
                            && (element.referenceMode == ReferenceMode.INDEX || element.referenceMode == ReferenceMode.INDEX_TO_DIRECT))
                    {
                        // Per-polygon indexed data: both new polygons reuse the split triangle's
                        // index and so inherit its value.
                        element.indices.add(element.indices.values[triangle]);
                        element.indices.add(element.indices.values[triangle]);
                    }
                    else if (element instanceof VertexElementVector4)
                    {
                        VertexElementVector4 vectorElement = (VertexElementVector4) element;
                        // Per-control-point data gets the average of the three corners' values for
                        // the new center point; with INDEX_TO_DIRECT the new index points at that
                        // appended value.
                        if (element.mappingMode == MappingMode.CONTROL_POINT)
                        {
                            if (element.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
                            {
                                element.indices.add(vectorElement.data.count);
                            }
                            vectorElement.data.addPoint3Vector(Vector3.div(Vector3.add(Vector3.add(vectorElement.data.getVector3(corners[0]),
                                    vectorElement.data.getVector3(corners[1])), vectorElement.data.getVector3(corners[2])), 3.0));
                        }
                        else if (element.mappingMode == MappingMode.POLYGON)
                        {
                            if (element.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
                            {
                                element.indices.add(element.indices.values[triangle]);
                                element.indices.add(element.indices.values[triangle]);
                            }
                            else if (element.referenceMode == ReferenceMode.DIRECT)
                            {
                                // Direct per-polygon data copies the split triangle's vector once
                                // for each new polygon.
                                vectorElement.data.add(vectorElement.data.getVector(triangle));
                                vectorElement.data.add(vectorElement.data.getVector(triangle));
                            }
                        }
                        else if (element.mappingMode == MappingMode.POLYGON_VERTEX)
                        {
                            if (element.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
                            {
                                // On a triangle mesh, corner k of triangle t sits at t * 3 + k;
                                // the indices below follow the same corner order as the polygon
                                // rewrite, with the center corner pointing at a newly averaged
                                // value.
                                int centerDataIndex = vectorElement.data.count;
                                if (triangulatedMesh.isTriangleMesh())
                                {
                                    int[] dataIndices = vectorElement.indices.values;
                                    int i0 = dataIndices[triangle * 3];
                                    int i1 = dataIndices[triangle * 3 + 1];
                                    int i2 = dataIndices[triangle * 3 + 2];
                                    vectorElement.data.addPoint3Vector(Vector3.div(Vector3.add(Vector3.add(vectorElement.data.getVector3(i0),
                                            vectorElement.data.getVector3(i1)), vectorElement.data.getVector3(i2)), 3.0));
                                    dataIndices[triangle * 3] = i2;
                                    dataIndices[triangle * 3 + 1] = i0;
                                    dataIndices[triangle * 3 + 2] = centerDataIndex;
                                    vectorElement.indices.add(i1);
                                    vectorElement.indices.add(i2);
                                    vectorElement.indices.add(centerDataIndex);
                                    vectorElement.indices.add(i0);
                                    vectorElement.indices.add(i1);
                                    vectorElement.indices.add(centerDataIndex);
                                }
                            }
                            else if (element.referenceMode == ReferenceMode.DIRECT)
                            {
                                Vector3 centerData = Vector3.div(Vector3.add(Vector3.add(vectorElement.data.getVector3(triangle * 3),
                                        vectorElement.data.getVector3(triangle * 3 + 1)), vectorElement.data.getVector3(triangle * 3 + 2)), 3.0);
                                if (triangulatedMesh.isTriangleMesh())
                                {
                                    // d0 is kept because slot triangle * 3 is overwritten below;
                                    // the six appended values match corners of (c1, c2, center)
                                    // and (c0, c1, center), then the original slots become (c2,
                                    // c0, center).
                                    Vector4 d0 = vectorElement.data.getVector(triangle * 3);
                                    vectorElement.data.add(vectorElement.data.getVector(triangle * 3 + 1));
                                    vectorElement.data.add(vectorElement.data.getVector(triangle * 3 + 2));
                                    vectorElement.data.addPoint3Vector(centerData);
                                    vectorElement.data.add(d0);
                                    vectorElement.data.add(vectorElement.data.getVector(triangle * 3 + 1));
                                    vectorElement.data.addPoint3Vector(centerData);
                                    vectorElement.data.setVector(triangle * 3, vectorElement.data.getVector(triangle * 3 + 2));
                                    vectorElement.data.setVector(triangle * 3 + 1, d0);
                                    vectorElement.data.setPoint3(triangle * 3 + 2, centerData);
                                }
                            }
                        }
                    }
                }
                // Two polygons were added; the split triangle goes back into the queue behind its
                // two new pieces.
                missingBits -= 2;
                trianglesToModify.addLast(t0);
                trianglesToModify.addLast(t1);
                trianglesToModify.addLast(triangle);
            }
        }
        else
        {
            result = mesh.clone();
        }
        int[] buffer;
        try (MemoryStream stream = new MemoryStream(payload))
        {
            GltfBitReader reader = new GltfBitReader(stream);
            Watermark instance = new Watermark(result);
            // Sized for the largest polygon so copyPolygon never overruns it.
            buffer = new int[result.polygons.computeMaxSize()];
            for (int k = 0; k < result.polygons.size(); k++)
            {
                int length = result.polygons.copyPolygon(k, buffer);
                // Skipped polygons consume no bit; extractBits skips exactly the same ones, so bit
                // positions match.
                if (!isValidTriangle(buffer, length))
                    continue; // skip
                // The bit is the corner position the nearest vertex must end up at.
                int index = reader.readBit();
                if (index >= length)
                {
                    throw new IllegalStateException();
                }
                // Position of the smallest distance; ties keep the earliest corner.
                int triangleIndex = instance.findMinDistanceIndex(buffer, length);
                if (triangleIndex > index)
                {
                    int count = triangleIndex - index;
                    // Rotates left by count, moving the nearest corner from triangleIndex to
                    // index; e.g. [a, b, c] with nearest at 2 and bit 0 becomes [c, a, b].
                    System.arraycopy(buffer, count, instance.rotationBuffer, 0, length - count);
                    System.arraycopy(buffer, 0, instance.rotationBuffer, length - count, count);
                    System.arraycopy(instance.rotationBuffer, 0, buffer, 0, length);
                }
                else if (triangleIndex < index)
                {
                    int count = index - triangleIndex;
                    // Rotates right by count, e.g. [a, b, c] with nearest at 0 and bit 1 becomes
                    // [c, a, b], putting a at position 1.
                    System.arraycopy(buffer, 0, instance.rotationBuffer, count, length - count);
                    System.arraycopy(buffer, length - count, instance.rotationBuffer, 0, count);
                    System.arraycopy(instance.rotationBuffer, 0, buffer, 0, length);
                }
                // Only a unique nearest corner is accepted, because the decoder gives -1 on any
                // tie and could not read the bit back.
                int nearest = instance.findNearestVertex(buffer);
                if (nearest == index)
                {
                    int offset = result.polygons.getOffset(k);
                    // Commits the rotation to the mesh's own indices, which until now held the
                    // unrotated order.
                    System.arraycopy(buffer, 0, result.polygons.indices.values, offset, result.polygons.getLength(k));
                    // each corner's own data turns with it: the indices of INDEX_TO_DIRECT, else the vectors themselves
                    for (VertexElement element : result.vertexElements)
                    {
                        // Per-corner data must turn with the corners; Collections.rotate with a
                        // negative distance rotates left, matching the array rotation, e.g. -2 on
                        // [a, b, c] gives [c, a, b].
                        List<?> cornerData = element.referenceMode == ReferenceMode.INDEX_TO_DIRECT ? element.indices
                                : element instanceof VertexElementFVector ? ((VertexElementFVector) element).data : null;
                        if (element.mappingMode == MappingMode.POLYGON_VERTEX && cornerData != null && offset + length <= cornerData.size())
                            Collections.rotate(cornerData.subList(offset, offset + length), index - triangleIndex);
                    }
                }
                else if (instance.advanceReference())
                {
                    k = -1;
                    stream.seek(0L, 0);
                    reader = new GltfBitReader(stream);
                }
                else
                    throw new IllegalStateException();
            }
        }
        return result;
    }

    /**
     * Moves to the next reference point and refreshes distances; false once the fixed list is
     * exhausted, leaving distances from the last point.
     */
    private boolean advanceReference()
    {
        pointIndex++;
        if (pointIndex >= referencePoints.length)
        {
            return false;
        }
        updateDistances();
        return true;
    }

    /**
     * Scans all corners of the polygon, not just the first three, comparing per-control-point
     * distances by index.
     */
    private int findMinDistanceIndex(int[] indices, int length)
    {
        int result = 0;
        double d = distances[indices[0]];
        for(int i=1;i<length;i++)
        {
            double current = distances[indices[i]];
            if(current < d)
            {
                d = current;
                result = i;
            }
        }
        return result;
    }

    /**
     * Distance from each control point to the current reference point, indexed by control point.
     */
    private double[] distances;

    /**
     * Scratch space for the corner rotations, sized for the largest polygon.
     */
    private int[] rotationBuffer;

    /**
     * -1 selects the first control point; 0 and up index referencePoints.
     */
    private int pointIndex;

    private Mesh mesh;

    /**
     * Distances are sized to the control point count at construction, so the mesh must not gain
     * control points after this.
     */
    private Watermark(Mesh input)
    {
        pointIndex = -1;
        mesh = input;
        distances = new double[input.controlPoints.size()];
        updateDistances();
        rotationBuffer = new int[input.polygons.computeMaxSize()];
    }

    private void updateDistances()
    {
        Vector3 referencePoint = currentReferencePoint();
        for (int i = 0; i < mesh.getControlPoints().size(); i++)
        {
            Vector3 current = new Vector3(mesh.getControlPoints().get(i));
            distances[i] = Vector3.sub(referencePoint, current).getLength();
        }
    }

    /**
     * Clones are returned, so callers cannot alter the stored reference points; a mesh without
     * control points uses the origin for the first reference.
     */
    private Vector3 currentReferencePoint()
    {
        if(pointIndex == -1)
        {
            return (mesh.controlPoints.count > 0 ? mesh.controlPoints.getVector3(0) : Vector3.getZero()).clone();
        }
        else if( pointIndex < referencePoints.length)
        {
            return referencePoints[pointIndex].clone();
        }
        return Vector3.getZero();
    }

    /**
     * Walks valid polygons in order and turns the position of each unique nearest corner back into
     * bits; returns null if every reference point meets a tie.
     */
    private static byte[] extractBits(Mesh mesh) throws IOException
    {
        try (MemoryStream stream = new MemoryStream())
        {
            BitWriter writer = new BitWriter(stream);
            Watermark instance = new Watermark(mesh);
            int[] buffer = new int[mesh.polygons.computeMaxSize()];
            for (int i = 0; i < mesh.getPolygons().size(); i++)
            {
                int length = mesh.polygons.copyPolygon(i, buffer);
                if (!isValidTriangle(buffer, length))
                    continue; // skip
                // Only the first three corners are compared, with strict inequalities, so any tie
                // for the minimum gives -1.
                int index = instance.findNearestVertex(buffer);
                if (index == -1)
                {
                    if (!instance.advanceReference())
                    {
                        return null;
                    }
                    // start a new sequence from scratch
                    writer.reset();
                    i = -1;
                }
                else if (index != 2)
                {
                    writer.writeBit(index);
                }
            }
            // Pending bits are flushed before taking the bytes; parsePayload reads only as many as
            // the header's length field covers.
            writer.flushBits();
            return stream.toArray();
        }
    }

    /**
     * Accepts any polygon of three or more corners whose first three indices differ; lines and
     * polygons repeating one of those indices carry no bit.
     */
    private static boolean isValidTriangle(int[] indices, int length)
    {
        // ignore lines
        if(length < 3)
        {
            return false;
        }
        // ignore degenerated polygon
        if (indices[0] == indices[1] || indices[0] == indices[2] || indices[1] == indices[2])
        {
            return false;
        }
        return true;
    }

    /**
     * The first 8 bytes of the password's SHA-1 hash form the key, so the same password always
     * yields the same key at both ends.
     */
    private static byte[] deriveKey(String value) {
        byte[] hash = CryptoUtils.sha1(value);
        byte[] desKey = new byte[8];
        System.arraycopy(hash, 0, desKey, 0, desKey.length);
        return desKey;
    }

    /**
     * Layout: magic bytes 'A', '3', 'D', a flag byte (1 = encrypted), a 4-byte checksum, a 16-bit
     * byte length, then the stored bytes; e.g. "hi" unencrypted is 12 bytes, or 96 bits.
     */
    private static byte[] buildPayload(String value, String password) throws IOException
    {
        try (MemoryStream stream = new MemoryStream())
        {
            stream.writeByte('A');
            stream.writeByte('3');
            stream.writeByte('D');
            int flag = 0;
            byte[] plainBytes = BitUtils.toBytes(StandardCharsets.UTF_8.encode(value));
            // An empty password is treated the same as none.
            if (password != null && password.length() != 0)
            {
                flag = 1;
                byte[] desKey = deriveKey(password);
                plainBytes = CryptoUtils.desEncrypt(plainBytes, desKey, encryptionKey);
            }
            // The length field is 16 bits, so at most 65535 stored bytes, counted after
            // encryption.
            if (plainBytes.length > 0xFFFF)
            {
                throw new UnsupportedOperationException("Payload is too big");
            }
            stream.writeByte(flag);
            // The checksum covers the stored bytes, ciphertext when encrypted, so parsePayload can
            // check integrity before trying to decrypt.
            int adler32 = ChecksumUtils.compute(plainBytes);
            byte[] buffer = new byte[4];
            BitUtils.writeInt(buffer, 0, adler32);
            stream.write(buffer, 0, 4);
            BitUtils.writeShort(buffer, 0, (short) plainBytes.length);
            stream.write(buffer, 0, 2);
            stream.write(plainBytes, 0, plainBytes.length);
            return stream.toArray();
        }
    }

    private static String parsePayload(byte[] data, String password)
    {
        // 10 is the header size: three magic bytes, one flag byte, four checksum bytes and two
        // length bytes.
        if (data == null || data.length < 10 || (data[0] & 0xFF) != 'A' || (data[1] & 0xFF) != '3' || (data[2] & 0xFF) != 'D')
        {
            return null;
        }
        byte flag = data[3];
        int checksum = BitUtils.getInt32(data, 4);
        // Read as a signed short, so every later use masks it with 0xffff to get the unsigned
        // length.
        short length = BitUtils.getInt16(data, 8);
        // Bytes beyond the stated length, such as padding from the last partial byte, are ignored.
        if (data.length < 10 + (length & 0xffff))
            return null;
        if ((checksum & 0xffffffffL) != (ChecksumUtils.computeRange(data, 10, length & 0xffff) & 0xffffffffL))
            return null;
        // Only bit 0 of the flag marks encryption.
        if ((flag & 0xFF & 1) == 1)
        {
            if (password == null || password.length() == 0)
                throw new SecurityException();
            byte[] desKey = deriveKey(password);
            byte[] remaining = new byte[(int)length & 0xffff];
            System.arraycopy(data, 10, remaining, 0, length & 0xffff);
            byte[] plain;
            try{
                plain = CryptoUtils.desDecrypt(remaining, desKey, encryptionKey);
            }catch (Exception e){
                throw new SecurityException();
            }
            return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain)).toString();
        }
        else
        {
            return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(data, 10, length & 0xffff)).toString();
        }
    }

    /**
     * Returns the position of the strictly smallest of the first three corner distances, or -1
     * when two or more tie for the smallest.
     */
    private int findNearestVertex(int[] indices)
    {
        double v0 = distances[indices[0]];
        double v1 = distances[indices[1]];
        double v2 = distances[indices[2]];
        if (v0 < v1 && v0 < v2)
            return 0;
        else if (v1 < v0 && v1 < v2)
            return 1;
        else if (v2 < v0 && v2 < v1)
            return 2;
        else
            return -1;
    }

}
