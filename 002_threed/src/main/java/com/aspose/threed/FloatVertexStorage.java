package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.HashMap;

/**
 * Keeps vertices as packed floats, declaration.size / 4 floats per vertex, so sizes and field
 * offsets must be whole multiples of 4 bytes. Every field is read as floats regardless of its
 * dataType.
 */
final class FloatVertexStorage extends VertexStorage
{
    float[] data;
    
    /**
     * Converts the bytes to floats; count and capacity are not changed here.
     */
    @Override
    public final void setBytes(final byte[] array) {
        this.data = ByteConverter.INSTANCE.toFloatArray(array, array.length);
    }
    
    @Override
    public final byte[] toBytes() {
        // Copies only the vertices in use; an empty store gives a zero-length array.
        if (this.count == 0) {
            return new byte[0];
        }
        final byte[] array = new byte[this.count * this.declaration.size];
        ByteConverter.INSTANCE.toBytes(array, 0, this.data, 0, array.length >> 2);
        return array;
    }
    
    @Override
    public final Vertex vertexAt(final int n) {
        return new PackedVertex(this, n);
    }
    
    @Override
    public final void write(final Stream stream) throws IOException {
        final float[] data = this.data;
        // n is the number of floats in use. An empty store writes a zero-length array.
        final int n = this.count * this.declaration.size / 4;
        final byte[] array2 = new byte[n << 2];
        ByteConverter.INSTANCE.toBytes(array2, 0, data, 0, n);
        final byte[] array3 = array2;
        stream.write(array3, 0, array3.length);
    }
    
    /**
     * For each source, array2 receives how many values it can be indexed by: the reference count,
     * the element's data size, or 0 for other element kinds. array3 receives the field's width in
     * floats. These serve as the radices of the vertex key in buildFromMesh.
     */
    private void collectSizes(final VertexSource[] array, final long[] array2, final int[] array3) {
        for (int i = 0; i < array.length; ++i) {
            final long[] array4 = array2;
            final int n = i;
            final VertexSource elementReference;
            long n2;
            if ((elementReference = array[i]).reference != null) {
                n2 = elementReference.reference.count;
            }
            else {
                final VertexElement element;
                final VertexElement vertexElement = element = elementReference.element;
                VertexElementFVector vertexElementFVector;
                if (element instanceof VertexElementFVector) {
                    vertexElementFVector = (VertexElementFVector)vertexElement;
                }
                else {
                    vertexElementFVector = null;
                }
                final VertexElementFVector vertexElementFVector2 = vertexElementFVector;
                VertexElementDoublesTemplate vertexElementDoublesTemplate;
                if (element instanceof VertexElementDoublesTemplate) {
                    vertexElementDoublesTemplate = (VertexElementDoublesTemplate)vertexElement;
                }
                else {
                    vertexElementDoublesTemplate = null;
                }
                final VertexElementDoublesTemplate vertexElementDoublesTemplate2 = vertexElementDoublesTemplate;
                long n3;
                if (vertexElementFVector2 != null) {
                    n3 = vertexElementFVector2.data.size();
                }
                else if (vertexElementDoublesTemplate2 != null) {
                    n3 = vertexElementDoublesTemplate2.data.size();
                }
                else {
                    n3 = 0L;
                }
                n2 = n3;
            }
            array4[n] = n2;
            array3[i] = this.declaration.fields.get(i).size / 4;
        }
    }
    
    /**
     * Appends one vertex per source index, reading every source at the same index k. The count
     * comes from the first source that has a reference; with none, nothing is appended.
     * appendVertex advances count itself.
     */
    @Override
    public final void fillFromSources(final VertexSource[] array, final float n, final IndexList list) {
        int i = 0;
        for (int j = 0; j < array.length; ++j) {
            if (array[j].reference != null) {
                i = array[j].reference.count;
                break;
            }
        }
        final int[] array2 = new int[array.length];
        final long[] array3 = new long[array.length];
        final int[] array4 = new int[array.length];
        this.collectSizes(array, array3, array4);
        final int n2 = this.declaration.size / 4;
        for (int k = 0; k < i; ++k) {
            for (int l = 0; l < array2.length; ++l) {
                array2[l] = k;
            }
            AddIndex(list, this.appendVertex(array, array2, array4, n2, n), k);
        }
    }
    
    /**
     * Reads only the first three corners of each polygon, so polygons must be triangles. Corners
     * whose sources resolve to the same indices share one vertex.
     */
    @Override
    public final void buildFromMesh(final TriMesh triMesh, final PolygonList list, final IndexList list2, final IndexList list3, final VertexSource[] array, final boolean b, final float n, final IndexList list4) {
        final int[] array2 = new int[array.length];
        final long[] array3 = new long[array.length];
        final int[] array4 = new int[array.length];
        final Integer[] array5 = new Integer[1];
        this.collectSizes(array, array3, array4);
        final HashMap hashMap = new HashMap();
        final int n2 = this.declaration.size / 4;
        for (int i = 0; i < list.size(); ++i) {
            final OffsetIndex polygonView = list.getPolygonView(i);
            for (int j = 0; j < 3; ++j) {
                final int at = polygonView.getAt(j);
                long n3 = 0L;
                for (int k = 0; k < array.length; ++k) {
                    final VertexSource elementReference;
                    int n4;
                    if ((elementReference = array[k]).reference != null) {
                        n4 = at;
                    }
                    else {
                        final int n5 = i;
                        int polygonVertexIndex = n5;
                        if (list2 != null) {
                            polygonVertexIndex = list2.values[n5];
                        }
                        final int n6 = i;
                        // The texture index defaults to the corner's position in triangle order, i
                        // * 3 + j, and is remapped through list3 when one is given.
                        int textureIndex = n6 * 3 + j;
                        if (list3 != null) {
                            textureIndex = list3.values[textureIndex];
                        }
                        n4 = elementReference.element.resolveIndex(at, polygonVertexIndex, textureIndex);
                    }
                    array2[k] = n4;
                    // Builds a mixed-radix key over the per-source indices. For sizes 10 and 4
                    // with indices 7 and 2, the key is 7 * 4 + 2 = 30. Keys stay distinct while
                    // each index is below its source's size.
                    n3 = n3 * array3[k] + n4;
                }
                int n7;
                // Reuse the vertex already emitted for the same combination of element indices
                if (!PathUtils.tryGetValue(hashMap, n3, array5)) {
                    if (array5[0] != null) {
                        array5[0].intValue();
                    }
                    n7 = this.appendVertex(array, array2, array4, n2, n);
                    hashMap.put(n3, n7);
                    // The control point is recorded only for a newly appended vertex; a reused
                    // vertex already has its entry.
                    AddIndex(list4, n7, at);
                }
                else {
                    Integer n8;
                    if ((n8 = array5[0]) == null) {
                        n8 = 0;
                    }
                    n7 = n8;
                }
                triMesh.faceIndices.add(n7);
            }
        }
    }
    
    /**
     * Appends one vertex and returns its index. Fields are written back to back in source order
     * from the vertex's first float, advancing by each field's width. The declaration must
     * therefore list its fields contiguously in that order; field.offset is not consulted.
     */
    private int appendVertex(final VertexSource[] array, final int[] array2, final int[] array3, final int n, final float n2) {
        final int count = this.count;
        ++this.count;
        final int n3 = count;
        // The buffer is grown to the new count before any write, so index n3 is in range.
        this.reserve(this.count);
        final int n4 = n * n3;
        final boolean b = n2 != 1.0F;
        int i = n4;
        for (int j = 0; j < array.length; ++j) {
            final int n5 = array2[j];
            final VertexSource elementReference = array[j];
            final int n6 = array3[j];
            if (elementReference.reference != null) {
                final FVector4 h = new FVector4(elementReference.reference.getVector(n5));
                if (b) {
                    final FVector4 fVector4Reference;
                    final FVector4 fVector4 = fVector4Reference = h;
                    fVector4Reference.x *= n2;
                    final FVector4 fVector4Reference2 = fVector4Reference;
                    fVector4Reference2.y *= n2;
                    final FVector4 fVector4Reference3 = fVector4Reference;
                    fVector4Reference3.z *= n2;
                }
                writeVector(this.data, i, h, n6);
            }
            else {
                final VertexElement element;
                if ((element = elementReference.element) instanceof VertexElementFVector) {
                    final VertexElementFVector vertexElementFVector;
                    final CurveData vectors = (vertexElementFVector = (VertexElementFVector)element).data;
                    // An element index past the end of the data leaves this field unwritten.
                    if (n5 < vectors.size()) {
                        writeVector(this.data, i, vectors.getVector(n5), n6);
                    }
                }
                else if (element instanceof VertexElementDoublesTemplate) {
                    final VertexElementDoublesTemplate vertexElementDoublesTemplate = (VertexElementDoublesTemplate)element;
                    // Only one value is taken from a doubles element, narrowed to float.
                    this.data[i] = (float)vertexElementDoublesTemplate.data.data[n5];
                }
            }
            i += n6;
        }
        return n3;
    }
    
    /**
     * x and y are always written; z is added when n2 is 3, and z and w when n2 is 4.
     */
    private static void writeVector(final float[] array, final int n, final FVector4 fVector4, final int n2) {
        array[n] = fVector4.x;
        array[n + 1] = fVector4.y;
        if (n2 == 3) {
            array[n + 2] = fVector4.z;
        }
        else if (n2 == 4) {
            array[n + 2] = fVector4.z;
            array[n + 3] = fVector4.w;
        }
    }
    
    @Override
    public final void reserve(final int count) {
        final int length = this.declaration.size / 4 * count;
        if (this.data != null && this.data.length >= length) {
            return;
        }
        final float[] array = new float[length];
        if (this.data != null && this.data.length > 0) {
            System.arraycopy(this.data, 0, array, 0, this.data.length);
        }
        this.data = array;
        this.capacity = count;
    }
    
    private int offset(final int n, final VertexField vertexField) {
        // The shift applies to the whole byte offset, since + binds tighter than >>. With 32-byte
        // vertices, field offset 12 and n = 3, this gives 108 >> 2 = 27.
        return this.declaration.size * n + vertexField.offset >> 2;
    }
    
    /**
     * Reads one float whatever the field's dataType.
     */
    @Override
    public final double readDouble(final int n, final VertexField vertexField) {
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
     * Copies n2 consecutive floats without capping at the field's width, so a large n2 reads into
     * the following fields.
     */
    @Override
    final void readFloats(final int n, final VertexField vertexField, final float[] array, final int n2) {
        final int n3 = this.offset(n, vertexField);
        final float[] data = this.data;
        for (int i = 0; i < n2; ++i) {
            array[i] = data[n3 + i];
        }
    }
    
    @Override
    final void writeFloats(final int n, final VertexField vertexField, final float[] array, final int n2) {
        final int n3 = this.offset(n, vertexField);
        final float[] data = this.data;
        for (int i = 0; i < n2; ++i) {
            data[n3 + i] = array[i];
        }
    }
    
    FloatVertexStorage() {
        super();
    }
}
