/*
 * Keeps vertices in one interleaved float array in which each vertex spans declaration.size / 4
 * floats, so byte sizes and offsets from the declaration are divided by 4 to index it. In
 * buildFromMesh, corners are shared: each corner's per-source indices are combined into one long
 * key, and appendVertex writes a new vertex only for a key not seen before. appendVertex grows the
 * array through reserve and increments count. fillFromSources appends one vertex per entry of the
 * first referenced source. The read methods return floats at the computed index without checking
 * the field's data type.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.HashMap;

final class FloatVertexStorage extends VertexStorage
{
    /**
     * Vertex floats. The array can be longer than count * stride because reserve only grows it.
     */
    float[] data;
    
    @Override
    public final void setBytes(final byte[] array) {
        // Converts the whole byte array to floats and replaces data. capacity and count are not
        // updated here.
        this.data = ByteConverter.INSTANCE.toFloatArray(array, array.length);
    }
    
    @Override
    public final byte[] toBytes() {
        if (this.count == 0) {
            return new byte[0];
        }
        final byte[] array = new byte[this.count * this.declaration.size];
        // array.length >> 2 is the number of floats: 3 vertices of 32 bytes make 96 bytes, which
        // is 24 floats.
        ByteConverter.INSTANCE.toBytes(array, 0, this.data, 0, array.length >> 2);
        return array;
    }
    
    @Override
    public final Vertex vertexAt(final int n) {
        // Wraps this storage and index n in a PackedVertex.
        return new PackedVertex(this, n);
    }
    
    @Override
    public final void write(final Stream stream) throws IOException {
        final float[] data = this.data;
        // n is the number of floats in use. With count 0, n is 0 and a zero-length write is made.
        final int n = this.count * this.declaration.size / 4;
        final byte[] bytes = new byte[n << 2];
        ByteConverter.INSTANCE.toBytes(bytes, 0, data, 0, n);
        stream.write(bytes, 0, bytes.length);
    }
    
    /**
     * For each source, sizes receives how many values it can be indexed by: the reference count,
     * the element's data size, or 0 for other element kinds. widths receives the field's width in
     * floats. These serve as the radices of the vertex key in buildFromMesh.
     */
    private void collectSizes(final VertexSource[] sources, final long[] sizes, final int[] widths) {
        for (int i = 0; i < sources.length; ++i) {
            final VertexSource elementReference;
            long size;
            if ((elementReference = sources[i]).reference != null) {
                size = elementReference.reference.count;
            }
            else {
                final VertexElement element = elementReference.element;
                VertexElementFVector vertexElementFVector;
                if (element instanceof VertexElementFVector) {
                    vertexElementFVector = (VertexElementFVector)element;
                }
                else {
                    vertexElementFVector = null;
                }
                VertexElementDoublesTemplate vertexElementDoublesTemplate;
                if (element instanceof VertexElementDoublesTemplate) {
                    vertexElementDoublesTemplate = (VertexElementDoublesTemplate)element;
                }
                else {
                    vertexElementDoublesTemplate = null;
                }
                if (vertexElementFVector != null) {
                    size = vertexElementFVector.data.size();
                }
                else if (vertexElementDoublesTemplate != null) {
                    size = vertexElementDoublesTemplate.data.size();
                }
                else {
                    size = 0L;
                }
            }
            sizes[i] = size;
            // Width in floats from the field's byte size: a 12-byte field gives 3.
            widths[i] = this.declaration.fields.get(i).size / 4;
        }
    }
    
    @Override
    public final void fillFromSources(final VertexSource[] sources, final float scale, final IndexList controlPoints) {
        // The vertex count comes from the first source with a reference, or is 0 when there is
        // none.
        int vertexCount = 0;
        for (int j = 0; j < sources.length; ++j) {
            if (sources[j].reference != null) {
                vertexCount = sources[j].reference.count;
                break;
            }
        }
        final int[] indices = new int[sources.length];
        final long[] sizes = new long[sources.length];
        final int[] widths = new int[sources.length];
        this.collectSizes(sources, sizes, widths);
        // Stride in floats: a 32-byte vertex is 8 floats.
        final int stride = this.declaration.size / 4;
        for (int k = 0; k < vertexCount; ++k) {
            // Every source is read at the same index k.
            for (int l = 0; l < indices.length; ++l) {
                indices[l] = k;
            }
            // appendVertex adds each vertex at the current count, so new vertices follow any
            // already stored. Each new vertex is mapped to control point k.
            AddIndex(controlPoints, this.appendVertex(sources, indices, widths, stride, scale), k);
        }
    }
    
    @Override
    public final void buildFromMesh(final TriMesh triMesh, final PolygonList polygons, final IndexList polygonIndices, final IndexList cornerIndices, final VertexSource[] sources, final boolean merge, final float scale, final IndexList controlPoints) {
        final int[] indices = new int[sources.length];
        final long[] sizes = new long[sources.length];
        final int[] widths = new int[sources.length];
        // Receives the value found by PathUtils.tryGetValue.
        final Integer[] found = new Integer[1];
        this.collectSizes(sources, sizes, widths);
        // Maps a corner's combined key to the index of the vertex already emitted for that
        // combination.
        final HashMap vertexByKey = new HashMap();
        final int stride = this.declaration.size / 4;
        for (int i = 0; i < polygons.size(); ++i) {
            final OffsetIndex polygonView = polygons.getPolygonView(i);
            // Only the first three corners of each polygon are read, so polygons are handled as
            // triangles.
            for (int j = 0; j < 3; ++j) {
                final int at = polygonView.getAt(j);
                long key = 0L;
                for (int k = 0; k < sources.length; ++k) {
                    final VertexSource elementReference;
                    int index;
                    if ((elementReference = sources[k]).reference != null) {
                        // A referenced source is indexed directly by the corner's control point.
                        index = at;
                    }
                    else {
                        int polygonVertexIndex = i;
                        if (polygonIndices != null) {
                            polygonVertexIndex = polygonIndices.values[i];
                        }
                        // The texture index defaults to the corner's position in triangle order, i
                        // * 3 + j, and is remapped through cornerIndices when one is given.
                        int textureIndex = i * 3 + j;
                        if (cornerIndices != null) {
                            textureIndex = cornerIndices.values[textureIndex];
                        }
                        index = elementReference.element.resolveIndex(at, polygonVertexIndex, textureIndex);
                    }
                    indices[k] = index;
                    // Builds a mixed-radix key with sizes[k] as the radix. With sizes {8, 4} and
                    // indices {5, 2}, the key is (0 * 8 + 5) * 4 + 2 = 22.
                    key = key * sizes[k] + index;
                }
                int vertex;
                // Reuse the vertex already emitted for the same combination of element indices
                if (!PathUtils.tryGetValue(vertexByKey, key, found)) {
                    if (found[0] != null) {
                        found[0].intValue();
                    }
                    // A key not seen before appends a new vertex and records both the key and the
                    // vertex's control point.
                    vertex = this.appendVertex(sources, indices, widths, stride, scale);
                    vertexByKey.put(key, vertex);
                    AddIndex(controlPoints, vertex, at);
                }
                else {
                    Integer n8;
                    // A null lookup result falls back to vertex 0.
                    if ((n8 = found[0]) == null) {
                        n8 = 0;
                    }
                    vertex = n8;
                }
                // Every corner adds one face index, whether its vertex is new or reused.
                triMesh.faceIndices.add(vertex);
            }
        }
    }
    
    /**
     * Appends one vertex built from each source at its index in indices, and returns the new
     * vertex's index.
     */
    private int appendVertex(final VertexSource[] sources, final int[] indices, final int[] widths, final int stride, final float scale) {
        final int vertex = this.count;
        ++this.count;
        // The buffer is grown to the new count before any write, so vertex is in range.
        this.reserve(this.count);
        final boolean scaled = scale != 1.0F;
        // i is the float offset of the vertex. It advances by each field's width, so fields are
        // packed one after another in declaration order.
        int i = stride * vertex;
        for (int j = 0; j < sources.length; ++j) {
            final int index = indices[j];
            final VertexSource elementReference = sources[j];
            final int width = widths[j];
            if (elementReference.reference != null) {
                // The reference value is copied into a new FVector4, and x, y and z are scaled on
                // that copy.
                final FVector4 h = new FVector4(elementReference.reference.getVector(index));
                if (scaled) {
                    h.x *= scale;
                    h.y *= scale;
                    h.z *= scale;
                }
                writeVector(this.data, i, h, width);
            }
            else {
                final VertexElement element;
                if ((element = elementReference.element) instanceof VertexElementFVector) {
                    final CurveData vectors = ((VertexElementFVector)element).data;
                    // An index past the end of the vector data leaves that field's floats
                    // untouched.
                    if (index < vectors.size()) {
                        writeVector(this.data, i, vectors.getVector(index), width);
                    }
                }
                else if (element instanceof VertexElementDoublesTemplate) {
                    final VertexElementDoublesTemplate vertexElementDoublesTemplate = (VertexElementDoublesTemplate)element;
                    // A doubles element fills only the first float of its field.
                    this.data[i] = (float)vertexElementDoublesTemplate.data.data[index];
                }
            }
            i += width;
        }
        return vertex;
    }
    
    /**
     * x and y are always written; z is added when width is 3, and z and w when width is 4.
     */
    private static void writeVector(final float[] data, final int offset, final FVector4 v, final int width) {
        data[offset] = v.x;
        data[offset + 1] = v.y;
        if (width == 3) {
            data[offset + 2] = v.z;
        }
        else if (width == 4) {
            data[offset + 2] = v.z;
            data[offset + 3] = v.w;
        }
    }
    
    @Override
    public final void reserve(final int count) {
        // Length in floats: a 32-byte stride with count 10 gives 8 * 10 = 80.
        final int length = this.declaration.size / 4 * count;
        if (this.data != null && this.data.length >= length) {
            return;
        }
        final float[] array = new float[length];
        // Old floats are copied across so existing vertices survive the growth.
        if (this.data != null && this.data.length > 0) {
            System.arraycopy(this.data, 0, array, 0, this.data.length);
        }
        this.data = array;
        this.capacity = count;
    }
    
    private int offset(final int n, final VertexField vertexField) {
        // By operator precedence this is (size * n + field offset) >> 2. Vertex 2 with a 32-byte
        // stride and offset 12 gives 76 >> 2 = 19.
        return this.declaration.size * n + vertexField.offset >> 2;
    }
    
    @Override
    public final double readDouble(final int n, final VertexField vertexField) {
        // Reads the field's first float whatever its data type, widened to double.
        return this.data[this.offset(n, vertexField)];
    }
    
    @Override
    public final float readFloat(final int n, final VertexField vertexField) {
        return this.data[this.offset(n, vertexField)];
    }
    
    @Override
    public final FVector2 readFVector2(final int n, final VertexField vertexField) {
        final int offset = this.offset(n, vertexField);
        return new FVector2(this.data[offset], this.data[offset + 1]);
    }
    
    @Override
    public final FVector3 readFVector3(final int n, final VertexField vertexField) {
        final int offset = this.offset(n, vertexField);
        return new FVector3(this.data[offset], this.data[offset + 1], this.data[offset + 2]);
    }
    
    @Override
    public final FVector4 readFVector4(final int n, final VertexField vertexField) {
        final int offset = this.offset(n, vertexField);
        return new FVector4(this.data[offset], this.data[offset + 1], this.data[offset + 2], this.data[offset + 3]);
    }
    
    @Override
    public final Vector2 readVector2(final int n, final VertexField vertexField) {
        final int offset = this.offset(n, vertexField);
        return new Vector2(this.data[offset], this.data[offset + 1]);
    }
    
    @Override
    public final Vector3 readVector3(final int n, final VertexField vertexField) {
        final int offset = this.offset(n, vertexField);
        return new Vector3(this.data[offset], this.data[offset + 1], this.data[offset + 2]);
    }
    
    @Override
    public final Vector4 readVector4(final int n, final VertexField vertexField) {
        final int offset = this.offset(n, vertexField);
        return new Vector4(this.data[offset], this.data[offset + 1], this.data[offset + 2], this.data[offset + 3]);
    }
    
    /**
     * Copies count consecutive floats without capping at the field's width, so a large count reads into
     * the following fields.
     */
    @Override
    final void readFloats(final int vertex, final VertexField vertexField, final float[] values, final int count) {
        final int start = this.offset(vertex, vertexField);
        final float[] data = this.data;
        for (int i = 0; i < count; ++i) {
            values[i] = data[start + i];
        }
    }
    
    @Override
    final void writeFloats(final int vertex, final VertexField vertexField, final float[] values, final int count) {
        final int start = this.offset(vertex, vertexField);
        final float[] data = this.data;
        for (int i = 0; i < count; ++i) {
            data[start + i] = values[i];
        }
    }
    
    FloatVertexStorage() {
        super();
    }
}
