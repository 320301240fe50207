/*
 * Base for vertex stores that hold count vertices laid out by a VertexDeclaration, with capacity
 * recording the reserved room. Subclasses choose the backing array and implement filling, reading
 * and writing of fields. The base adds findPositionIndex and AddIndex, which records which control
 * point a vertex came from.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

abstract class VertexStorage
{
    public abstract void write(Stream stream) throws IOException;
    
    public abstract void setBytes(final byte[] bytes);
    
    public abstract byte[] toBytes();
    
    public abstract Vertex vertexAt(final int n);
    
    /**
     * Returns the index of the first POSITION field in declaration order, or -1 when the
     * declaration has none.
     */
    protected final int findPositionIndex() {
        for (int i = 0; i < this.declaration.fields.size(); ++i) {
            if (this.declaration.fields.get(i).semantic == VertexFieldSemantic.POSITION) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * A null list turns recording off. Otherwise the list is sized to n + 1 through setSizeZeroed,
     * and entry n is then replaced with n2, so mapping vertex 5 to control point 2 sets entry 5 to
     * 2.
     */
    protected static void AddIndex(final IndexList list, final int n, final int n2) {
        if (list != null) {
            list.setSizeZeroed(n + 1);
            list.replace(n, n2);
        }
    }
    
    public abstract void reserve(final int p0);
    
    public abstract void buildFromMesh(final TriMesh p0, final PolygonList p1, final IndexList p2, final IndexList p3, final VertexSource[] p4, final boolean p5, final float p6, final IndexList p7);
    
    public abstract void fillFromSources(final VertexSource[] p0, final float p1, final IndexList p2);
    
    public abstract Vector4 readVector4(final int p0, final VertexField p1);
    
    public abstract FVector4 readFVector4(final int p0, final VertexField p1);
    
    public abstract Vector3 readVector3(final int p0, final VertexField p1);
    
    public abstract FVector3 readFVector3(final int p0, final VertexField p1);
    
    public abstract Vector2 readVector2(final int p0, final VertexField p1);
    
    public abstract FVector2 readFVector2(final int p0, final VertexField p1);
    
    public abstract double readDouble(final int p0, final VertexField p1);
    
    public abstract float readFloat(final int p0, final VertexField p1);
    
    abstract void readFloats(final int p0, final VertexField p1, final float[] p2, final int p3);
    
    abstract void writeFloats(final int p0, final VertexField p1, final float[] p2, final int p3);
    
    VertexStorage() {
        super();
    }
    
    int capacity;
    int count;
    VertexDeclaration declaration;
}
