/*
 * Keeps vertices in one interleaved byte array, where each vertex takes declaration.size bytes and
 * each field sits at its own byte offset inside that stride. reserve grows the array, and
 * fillFromSources and buildFromMesh write vertices into it from vertex sources. The read methods
 * locate a field of vertex n at n * size + field offset and decode floats or doubles there through
 * ByteConverter, according to the field's data type. toBytes and write emit the first count * size
 * bytes, and setBytes adopts a byte array and derives count from it. The count, capacity and
 * declaration fields come from VertexStorage and are shared with the code that drives this store.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

final class ByteVertexStorage extends VertexStorage
{
    /**
     * Raw vertex bytes. The array can be longer than count * declaration.size because reserve only
     * grows it, and setBytes stores the caller's array itself rather than a copy.
     */
    byte[] data;
    
    @Override
    public final void reserve(final int count) {
        // Required length in bytes: a 32-byte stride with count 10 needs 320 bytes.
        final int length = this.declaration.size * count;
        // The array never shrinks. When it is already large enough it is kept, and capacity is
        // left as it was.
        if (this.data != null && this.data.length >= length) {
            return;
        }
        final byte[] array = new byte[length];
        // Existing bytes are copied to the front of the new array so vertices already written
        // survive the growth. count is not touched here.
        if (this.data != null && this.data.length > 0) {
            System.arraycopy(this.data, 0, array, 0, this.data.length);
        }
        this.data = array;
        this.capacity = count;
    }
    
    @Override
    public final void setBytes(final byte[] bytes) {
        this.data = bytes;
        // Integer division keeps only whole vertices. With a 32-byte stride, 100 bytes gives count
        // 3, and the trailing 4 bytes are left out by toBytes and write.
        this.count = bytes.length / this.declaration.size;
        this.capacity = this.count;
    }
    
    @Override
    public final byte[] toBytes() {
        // An empty store returns an empty array without reading data, which may still be null.
        if (this.count == 0) {
            return new byte[0];
        }
        // Only the used bytes, count * size, are copied; reserved space beyond them is left out.
        final byte[] array = new byte[this.declaration.size * this.count];
        System.arraycopy(this.data, 0, array, 0, array.length);
        return array;
    }
    
    @Override
    public final void write(final Stream stream) throws IOException {
        // An empty store writes nothing. Otherwise exactly count * size bytes go to the stream,
        // starting at byte 0.
        if (this.count == 0) {
            return;
        }
        final byte[] data = this.data;
        final int length = this.declaration.size * this.count;
        stream.write(data, 0, length);
    }
    
    @Override
    public final Vertex vertexAt(final int n) {
        // Builds a BufferVertex over this storage and index n; no bytes are copied here.
        return new BufferVertex(this, n);
    }
    
    /**
     * Fills one vertex per source index, storing sources[l] into declaration field l, so the two
     * arrays must be parallel. The vertex count comes from the first source that has a reference;
     * with none, the store ends up empty. The scale multiplies x, y and z but not w.
     */
    @Override
    public final void fillFromSources(final VertexSource[] sources, final float scale, final IndexList controlPoints) {
        int i = 0;
        VertexField[] fields = this.declaration.fields.toArray(new VertexField[this.declaration.fields.size()]);
        final boolean scaled = scale != 1.0;
        for (int j = 0; j < sources.length; ++j) {
            if (sources[j].reference != null) {
                i = sources[j].reference.count;
                break;
            }
        }
        this.findPositionIndex();
        // Vertex k reads entry k of every source, so vertex indices and control point indices
        // match one to one.
        for (int k = 0; k < i; ++k) {
            for (int l = 0; l < sources.length; ++l) {
                final VertexSource elementReference = sources[l];
                final VertexField vertexField = fields[l];
                if (elementReference.reference != null) {
                    if (scaled) {
                        final FVector4 vector = new FVector4(elementReference.reference.getVector(k));
                        vector.x *= scale;
                        vector.y *= scale;
                        vector.z *= scale;
                        BufferVertex.writeVector(this, k, vertexField, vector, 3);
                    }
                    else {
                        BufferVertex.writeVector(this, k, vertexField, new FVector4(elementReference.reference.getVector(k)), 3);
                    }
                }
                else {
                    // A source without a reference writes its element's value at index k through
                    // BufferVertex.writeElement.
                    BufferVertex.writeElement(this, k, vertexField, elementReference.element, k);
                }
            }
            // Records control point k for vertex k. AddIndex grows the list as needed and does
            // nothing when controlPoints is null.
            AddIndex(controlPoints, k, k);
        }
        VertexField positionField;
        // When the position field has four components, a second pass writes 1.0 at component 3 of
        // every vertex. This replaces the fourth value copied from the source.
        if ((positionField = this.declaration.findField(VertexFieldSemantic.POSITION)) != null && (positionField.dataType == VertexFieldDataType.F_VECTOR4 || positionField.dataType == VertexFieldDataType.VECTOR4)) {
            for (int vertex = 0; vertex < i; ++vertex) {
                BufferVertex.writeScalar(this, vertex, positionField, 1.0, 3);
            }
        }
        // count is set last, to the vertex count taken from the first referenced source.
        this.count = i;
    }
    
    /**
     * Byte offset of a field in vertex n. For example, vertex 2 with a 32-byte stride and field
     * offset 12 gives 2 * 32 + 12 = 76.
     */
    private int offset(final int n, final VertexField vertexField) {
        return n * this.declaration.size + vertexField.offset;
    }
    
    @Override
    public final Vector4 readVector4(final int n, final VertexField vertexField) {
        // A null field is rejected before any offset is computed.
        if (vertexField == null) {
            throw new IllegalArgumentException("Argument field cannot be null");
        }
        final int offset = this.offset(n, vertexField);
        final byte[] data = this.data;
        // Double fields are read as four 8-byte values and float fields as four 4-byte values. Any
        // other type, including three-component fields, throws.
        switch (vertexField.dataType) {
            case VertexFieldDataType.VECTOR4: {
                return new Vector4(ByteConverter.INSTANCE.readDouble(data, offset), ByteConverter.INSTANCE.readDouble(data, offset + 8), ByteConverter.INSTANCE.readDouble(data, offset + 16), ByteConverter.INSTANCE.readDouble(data, offset + 24));
            }
            case VertexFieldDataType.F_VECTOR4: {
                return new Vector4(ByteConverter.INSTANCE.readFloat(data, offset), ByteConverter.INSTANCE.readFloat(data, offset + 4), ByteConverter.INSTANCE.readFloat(data, offset + 8), ByteConverter.INSTANCE.readFloat(data, offset + 12));
            }
            default: {
                throw new IllegalStateException("Expect FVector4/Vector3 type to read");
            }
        }
    }
    
    @Override
    public final FVector4 readFVector4(final int n, final VertexField vertexField) {
        if (vertexField == null) {
            throw new IllegalArgumentException("Argument field cannot be null");
        }
        final int offset = this.offset(n, vertexField);
        final byte[] data = this.data;
        // Same layout rules as readVector4, except that double fields are narrowed to float.
        switch (vertexField.dataType) {
            case VertexFieldDataType.VECTOR4: {
                return new FVector4((float)ByteConverter.INSTANCE.readDouble(data, offset), (float)ByteConverter.INSTANCE.readDouble(data, offset + 8), (float)ByteConverter.INSTANCE.readDouble(data, offset + 16), (float)ByteConverter.INSTANCE.readDouble(data, offset + 24));
            }
            case VertexFieldDataType.F_VECTOR4: {
                return new FVector4(ByteConverter.INSTANCE.readFloat(data, offset), ByteConverter.INSTANCE.readFloat(data, offset + 4), ByteConverter.INSTANCE.readFloat(data, offset + 8), ByteConverter.INSTANCE.readFloat(data, offset + 12));
            }
            default: {
                throw new IllegalStateException("Expect FVector4/Vector4 type to read");
            }
        }
    }
    
    @Override
    public final Vector3 readVector3(final int n, final VertexField vertexField) {
        if (vertexField == null) {
            throw new IllegalArgumentException("Argument field cannot be null");
        }
        final int offset = this.offset(n, vertexField);
        final byte[] data = this.data;
        // Four-component fields are accepted too; only their first three values are read, so the
        // fourth is dropped.
        switch (vertexField.dataType) {
            case VertexFieldDataType.VECTOR4:
            case VertexFieldDataType.VECTOR3: {
                return new Vector3(ByteConverter.INSTANCE.readDouble(data, offset), ByteConverter.INSTANCE.readDouble(data, offset + 8), ByteConverter.INSTANCE.readDouble(data, offset + 16));
            }
            case VertexFieldDataType.F_VECTOR4:
            case VertexFieldDataType.F_VECTOR3: {
                return new Vector3(ByteConverter.INSTANCE.readFloat(data, offset), ByteConverter.INSTANCE.readFloat(data, offset + 4), ByteConverter.INSTANCE.readFloat(data, offset + 8));
            }
            default: {
                throw new IllegalStateException("Expect FVector3/Vector3 compatible data type to read");
            }
        }
    }
    
    @Override
    public final FVector3 readFVector3(final int n, final VertexField vertexField) {
        if (vertexField == null) {
            throw new IllegalArgumentException("Argument field cannot be null");
        }
        final int offset = this.offset(n, vertexField);
        final byte[] data = this.data;
        switch (vertexField.dataType) {
            case VertexFieldDataType.VECTOR4:
            case VertexFieldDataType.VECTOR3: {
                return new FVector3((float)ByteConverter.INSTANCE.readDouble(data, offset), (float)ByteConverter.INSTANCE.readDouble(data, offset + 8), (float)ByteConverter.INSTANCE.readDouble(data, offset + 16));
            }
            case VertexFieldDataType.F_VECTOR4:
            case VertexFieldDataType.F_VECTOR3: {
                return new FVector3(ByteConverter.INSTANCE.readFloat(data, offset), ByteConverter.INSTANCE.readFloat(data, offset + 4), ByteConverter.INSTANCE.readFloat(data, offset + 8));
            }
            default: {
                throw new IllegalStateException("Expect FVector3/Vector3 compatible type to read");
            }
        }
    }
    
    @Override
    public final Vector2 readVector2(final int n, final VertexField vertexField) {
        if (vertexField == null) {
            throw new IllegalArgumentException("Argument field cannot be null");
        }
        final int offset = this.offset(n, vertexField);
        final byte[] data = this.data;
        // Any two-, three- or four-component field is accepted, and its first two values are
        // returned.
        switch (vertexField.dataType) {
            case VertexFieldDataType.VECTOR4:
            case VertexFieldDataType.VECTOR3:
            case VertexFieldDataType.VECTOR2: {
                return new Vector2(ByteConverter.INSTANCE.readDouble(data, offset), ByteConverter.INSTANCE.readDouble(data, offset + 8));
            }
            case VertexFieldDataType.F_VECTOR4:
            case VertexFieldDataType.F_VECTOR3:
            case VertexFieldDataType.F_VECTOR2: {
                return new Vector2(ByteConverter.INSTANCE.readFloat(data, offset), ByteConverter.INSTANCE.readFloat(data, offset + 4));
            }
            default: {
                throw new IllegalStateException("Expect FVector2/Vector2 compatible data type to read");
            }
        }
    }
    
    @Override
    public final FVector2 readFVector2(final int n, final VertexField vertexField) {
        if (vertexField == null) {
            throw new IllegalArgumentException("Argument field cannot be null");
        }
        final int offset = this.offset(n, vertexField);
        final byte[] data = this.data;
        // Double fields are narrowed to float; float fields are returned as stored.
        switch (vertexField.dataType) {
            case VertexFieldDataType.VECTOR4:
            case VertexFieldDataType.VECTOR3:
            case VertexFieldDataType.VECTOR2: {
                return new FVector2((float)ByteConverter.INSTANCE.readDouble(data, offset), (float)ByteConverter.INSTANCE.readDouble(data, offset + 8));
            }
            case VertexFieldDataType.F_VECTOR4:
            case VertexFieldDataType.F_VECTOR3:
            case VertexFieldDataType.F_VECTOR2: {
                return new FVector2(ByteConverter.INSTANCE.readFloat(data, offset), ByteConverter.INSTANCE.readFloat(data, offset + 4));
            }
            default: {
                throw new IllegalStateException("Expect FVector2/Vector2 compatible data type to read");
            }
        }
    }
    
    @Override
    public final double readDouble(final int n, final VertexField vertexField) {
        if (vertexField == null) {
            throw new IllegalArgumentException("Argument field cannot be null");
        }
        final int offset = this.offset(n, vertexField);
        final byte[] data = this.data;
        // Scalars and vectors alike yield their first stored value: a VECTOR3 field returns its
        // first component as a double.
        switch (vertexField.dataType) {
            case VertexFieldDataType.DOUBLE:
            case VertexFieldDataType.VECTOR2:
            case VertexFieldDataType.VECTOR3:
            case VertexFieldDataType.VECTOR4: {
                return ByteConverter.INSTANCE.readDouble(data, offset);
            }
            case VertexFieldDataType.FLOAT:
            case VertexFieldDataType.F_VECTOR2:
            case VertexFieldDataType.F_VECTOR3:
            case VertexFieldDataType.F_VECTOR4: {
                return ByteConverter.INSTANCE.readFloat(data, offset);
            }
            default: {
                throw new IllegalStateException("Expect float/double compatible data type to read");
            }
        }
    }
    
    @Override
    public final float readFloat(final int n, final VertexField vertexField) {
        if (vertexField == null) {
            throw new IllegalArgumentException("Argument field cannot be null");
        }
        final int offset = this.offset(n, vertexField);
        final byte[] data = this.data;
        // Double-based fields are narrowed to float here, which can lose precision.
        switch (vertexField.dataType) {
            case VertexFieldDataType.DOUBLE:
            case VertexFieldDataType.VECTOR2:
            case VertexFieldDataType.VECTOR3:
            case VertexFieldDataType.VECTOR4: {
                return (float)ByteConverter.INSTANCE.readDouble(data, offset);
            }
            case VertexFieldDataType.FLOAT:
            case VertexFieldDataType.F_VECTOR2:
            case VertexFieldDataType.F_VECTOR3:
            case VertexFieldDataType.F_VECTOR4: {
                return ByteConverter.INSTANCE.readFloat(data, offset);
            }
            default: {
                throw new IllegalStateException("Expect float/double compatible data type to read");
            }
        }
    }
    
    /**
     * The high nibble of dataType picks the element width (1 means 4-byte floats, 2 means 8-byte
     * doubles). The low nibble caps how many values are copied: 0x13 with length = 4 copies 3 floats.
     * Any other width copies nothing and leaves the values untouched.
     */
    @Override
    final void readFloats(final int vertex, final VertexField vertexField, final float[] values, final int length) {
        final int offset = this.offset(vertex, vertexField);
        final byte[] data = this.data;
        final int width = vertexField.dataType >> 4;
        final int min = Math.min(length, vertexField.dataType & 0xF);
        if (width == 1) {
            for (int i = 0, pos = offset; i < min; ++i, pos += 4) {
                values[i] = ByteConverter.INSTANCE.readFloat(data, pos);
            }
        }
        if (width == 2) {
            for (int j = 0, pos = offset; j < min; ++j, pos += 8) {
                values[j] = (float)ByteConverter.INSTANCE.readDouble(data, pos);
            }
        }
    }
    
    /**
     * Works like readFloats in reverse. The same nibble rules choose the element width and cap the
     * number of values, and for 8-byte fields each float is widened to double before it is
     * written.
     */
    @Override
    final void writeFloats(final int vertex, final VertexField vertexField, final float[] values, final int length) {
        final int offset = this.offset(vertex, vertexField);
        final byte[] data = this.data;
        final int width = vertexField.dataType >> 4;
        final int min = Math.min(length, vertexField.dataType & 0xF);
        if (width == 1) {
            for (int i = 0, pos = offset; i < min; ++i, pos += 4) {
                ByteConverter.INSTANCE.writeFloat(data, pos, values[i]);
            }
        }
        if (width == 2) {
            for (int j = 0, pos = offset; j < min; ++j, pos += 8) {
                ByteConverter.INSTANCE.writeDouble(data, pos, (double)values[j]);
            }
        }
    }
    
    /**
     * Emits one vertex per polygon corner, with no sharing between corners. With merged set, vertices
     * are created through triMesh.beginVertex/endVertex, and the index returned by endVertex is
     * what the control-point map records. Otherwise vertices are written directly here at
     * consecutive indices and appended to faceIndices.
     */
    @Override
    public final void buildFromMesh(final TriMesh triMesh, final PolygonList faces, final IndexList polygonIndices, final IndexList cornerIndices, final VertexSource[] sources, final boolean merged, final float scale, final IndexList controlPoints) {
        if (merged) {
            int i = 0;
            final VertexField[] fields = this.declaration.fields.toArray(new VertexField[this.declaration.fields.size()]);
            this.findPositionIndex();
            final boolean scaled = scale != 1.0;
            for (int j = 0; j < faces.size(); ++j) {
                final OffsetIndex polygonView = faces.getPolygonView(j);
                // Each corner of polygon j is handled in turn; at is the control point index
                // stored for that corner.
                for (int k = 0; k < polygonView.length(); ++k) {
                    final int at = polygonView.getAt(k);
                    // The cast requires beginVertex to return a BufferVertex. Its index field is
                    // then the slot that element values are written to.
                    final BufferVertex bufferVertex = (BufferVertex)triMesh.beginVertex();
                    for (int l = 0; l < sources.length; ++l) {
                        final VertexSource elementReference = sources[l];
                        final VertexField vertexField = fields[l];
                        if (elementReference.reference != null) {
                            // A corner whose control point lies past the end of the reference is
                            // skipped, which leaves that field as it was.
                            if (at < elementReference.reference.count) {
                                final Vector4 vector = elementReference.reference.getVector(at);
                                if (scaled) {
                                    vector.x *= (double)scale;
                                    vector.y *= (double)scale;
                                    vector.z *= (double)scale;
                                }
                                bufferVertex.setVector(vertexField, vector, 3);
                                // In this path, a four-component position gets 1.0 written at
                                // component 3 right after that vertex's position, rather than in a
                                // later pass.
                                if (vertexField == this.declaration.findField(VertexFieldSemantic.POSITION) && (vertexField.dataType == VertexFieldDataType.F_VECTOR4 || vertexField.dataType == VertexFieldDataType.VECTOR4)) {
                                    bufferVertex.setScalar(vertexField, 1.0, 3);
                                }
                            }
                        }
                        else {
                            int polygonVertexIndex = j;
                            // The polygon vertex index defaults to the polygon index j, or is
                            // looked up through polygonIndices when one is given.
                            if (polygonIndices != null) {
                                polygonVertexIndex = polygonIndices.values[j];
                            }
                            // resolveIndex receives the control point, the polygon vertex index
                            // and polygonVertexIndex * 3 + k. For corner 1 with polygon vertex
                            // index 2, the third argument is 7.
                            final int key = elementReference.element.resolveIndex(at, polygonVertexIndex, polygonVertexIndex * 3 + k);
                            BufferVertex.writeElement(this, bufferVertex.index, vertexField, elementReference.element, key);
                        }
                    }
                    // endVertex closes the vertex and returns its index, and that index is mapped
                    // to control point at.
                    AddIndex(controlPoints, triMesh.endVertex(), at);
                    ++i;
                }
            }
            // The merged path returns here without changing count.
            return;
        }
        // vertexIndex counts corners across all polygons, so two triangles produce vertices 0 to
        // 5.
        int vertexIndex = 0;
        final VertexField[] fields = this.declaration.fields.toArray(new VertexField[this.declaration.fields.size()]);
        final boolean scaled = scale != 1.0;
        this.findPositionIndex();
        for (int j = 0; j < faces.size(); ++j) {
            final OffsetIndex polygonView = faces.getPolygonView(j);
            for (int k = 0; k < polygonView.length(); ++k) {
                final int at = polygonView.getAt(k);
                for (int l = 0; l < sources.length; ++l) {
                    final VertexField vertexField = fields[l];
                    final VertexSource elementReference;
                    if ((elementReference = sources[l]).reference != null) {
                        if (at < elementReference.reference.count) {
                            final FVector4 vector = new FVector4(elementReference.reference.getVector(at));
                            if (scaled) {
                                vector.x *= scale;
                                vector.y *= scale;
                                vector.z *= scale;
                            }
                            // The vector is written straight into this storage at slot
                            // vertexIndex.
                            BufferVertex.writeVector(this, vertexIndex, vertexField, vector, 3);
                        }
                    }
                    else {
                        final VertexElement element = elementReference.element;
                        int polygonVertexIndex = j;
                        if (polygonIndices != null) {
                            polygonVertexIndex = polygonIndices.values[j];
                        }
                        BufferVertex.writeElement(this, vertexIndex, vertexField, element, element.resolveIndex(at, polygonVertexIndex, polygonVertexIndex * 3 + k));
                    }
                }
                // Indices are appended in corner order, so faceIndices gains exactly one entry per
                // corner.
                triMesh.faceIndices.add(vertexIndex);
                AddIndex(controlPoints, vertexIndex, at);
                ++vertexIndex;
            }
        }
        VertexField positionField;
        // For a four-component position, a separate pass over all emitted vertices writes 1.0 at
        // component 3.
        if ((positionField = this.declaration.findField(VertexFieldSemantic.POSITION)) != null && (positionField.dataType == VertexFieldDataType.F_VECTOR4 || positionField.dataType == VertexFieldDataType.VECTOR4)) {
            for (int vertex = 0; vertex < vertexIndex; ++vertex) {
                BufferVertex.writeScalar(this, vertex, positionField, 1.0, 3);
            }
        }
        // count becomes the number of corners written.
        this.count = vertexIndex;
    }
    
    ByteVertexStorage() {
        super();
    }
}
