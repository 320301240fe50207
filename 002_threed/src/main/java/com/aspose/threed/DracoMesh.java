package com.aspose.threed;

import java.util.ArrayList;

/**
 * Vertex table plus a triangle index buffer. Face i occupies entries 3i, 3i+1 and 3i+2.
 */
final class DracoMesh extends VertexTable {

    /**
     * One entry per added attribute, kept in the same order as the base table's attributes.
     */
    private ArrayList<AttributeEntry> attributes;

    static final class AttributeEntry{

        int componentCount = 1;

        public AttributeEntry() {}
    }

    /**
     * Gets the index buffer
     */
    private IntList indices;

    /**
     * Gets index buffer
     */
    public final IntList getIndexBuffer() {
        return indices;
    }

    /**
     * Sets the element of the index buffer at the specified position
     * @param faceIndex The position in the index buffer
     * @param value     The vertex index
     */
    public final void lookupIndex(int faceIndex, int value) {
        this.indices.elements[faceIndex] = value;
    }

    /**
     * Lookup vertex index for a specified position
     * @param idx The position in the index buffer
     * @return Index
     */
    public final int getVertexIndex(int idx) {
        return this.indices.elements[idx];
    }

    /**
     * Write the three indices of a face to the supplied target
     * @param idx    The index for the face
     * @param offsetIndex The target buffer 
     */
    public final void writeFaceTo(int idx, OffsetIndex offsetIndex)
    {
        // Face idx starts at entry 3 * idx, e.g. face 4 reads entries 12 to 14.
        int offset = idx * 3;
        offsetIndex.setAt(0, this.indices.elements[offset++]);
        offsetIndex.setAt(1, this.indices.elements[offset++]);
        offsetIndex.setAt(2, this.indices.elements[offset]);
    }

    /**
     * Appends a face
     * @param indices The three vertex indices of the face
     */
    public final void addFace(int[] indices) {
        this.indices.add(indices[0]);
        this.indices.add(indices[1]);
        this.indices.add(indices[2]);
    }
    /**
     * Get face indices
     * @param faceIndex The index of the face
     * @param indices   The buffer receiving the three vertex indices
     */
    public final void getFaceIndices(int faceIndex, int[] indices) {
        int offset = faceIndex * 3;
        indices[0] = this.indices.elements[offset++];
        indices[1] = this.indices.elements[offset++];
        indices[2] = this.indices.elements[offset];
    }

    @Override
    public final int addAttribute(PointAttribute attr) {
        // Keeps the entry list in step with the base table, so getComponentCount can use the same
        // attribute index.
        AttributeEntry entry = new AttributeEntry();
        attributes.add(entry);
        return super.addAttribute(attr);
    }

    public final void setFace(int index, int[] idx) {
        // A face past the end first grows the buffer to hold it, e.g. index 5 grows the size to
        // 18.
        if (index >= this.getFaceCount()) {
            indices.setSize((index + 1) * 3);
        }
        index *= 3;
        // The write happens only when the backing array holds all three slots.
        if (index + 2 < indices.elements.length) {
            this.indices.elements[index] = idx[0];
            this.indices.elements[index + 1] = idx[1];
            this.indices.elements[index + 2] = idx[2];
        }
    }

    public final int getFaceCount() {
        // A trailing partial face is not counted.
        return indices.getSize() / 3;
    }

    public final void setFaceCount(int count) {
        indices.setSize(count * 3);
    }

    @Override
    final void remap(int[] map, IntList faceRemap) {
        super.remap(map, faceRemap);

        // After the base remap, every face corner is rewritten through map, so map must cover
        // every vertex index that a face references.
        for (int i = 0,k= 0; i < this.getFaceCount(); i++) {
            for (int j = 0; j < 3; j++, k++) {
                this.indices.elements[k] = map[this.indices.elements[k]];
            }
        }
    }
    /**
     * Returns null for a missing header and for geometry types other than 0 (point cloud) and 1
     * (mesh).
     */
    static VertexTable decodeGeometry(DataReader input, boolean decodeColor) throws DataFormatException {
        DracoHeader dh = DracoHeader.readHeader(input);

        if (dh == null) {
            return null;
        }
        if (dh.geometryType == 1) {
            return decodeMesh(input, dh, decodeColor);
        } else if (dh.geometryType == 0) {
            return decodePointCloud(input, dh, decodeColor);
        }
        return null;
    }

    private static VertexTable decodePointCloud(DataReader input, DracoHeader dh, boolean decodeColor) {
        input.setVersion(dh.version);
        DracoPointCloudDecoder reader;
        // Method 0 and method 1 pick the section reader. Any other method, or any exception while
        // reading, yields null instead of propagating.
        switch (dh.method) {
            case 0:
                reader = new DracoSequentialPointCloudDecoder();
                break;
            case 1:
                reader = new DracoKdTreePointCloudDecoder();
                break;
            default:
                return null;
        }
        try {
            VertexTable vt = new VertexTable();
            reader.read(dh, input, vt, decodeColor);
            return vt;
        } catch (Exception e) {
            return null;
        }

    }
    private static DracoMesh decodeMesh(DataReader input, DracoHeader dh, boolean decodeColor) {
        input.setVersion(dh.version);
        BlockDecoderBase reader;
        // Method 0 and method 1 pick the block decoder. Any other method, or any exception while
        // decoding, yields null instead of propagating.
        switch (dh.method) {
            case 0:
                reader = new Int3ArrayReader();
                break;
            case 1:
                reader = new CompressionBlockDecoder();
                break;
            default:
                return null;
        }
        try {
            DracoMesh mesh = new DracoMesh();
            reader.read(dh, input, mesh, decodeColor);
            return mesh;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Entries are created with a count of 1 in addAttribute.
     */
    public final int getComponentCount(int attributeIndex) {
        return attributes.get(attributeIndex).componentCount;
    }

    public DracoMesh() {
        try {
            this.attributes = new ArrayList<AttributeEntry>();
            this.indices = new IntList();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
