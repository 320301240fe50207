package com.aspose.threed;

/**
 * The UV vertex element
 */
public class VertexElementUV extends VertexElementFVector {

    /**
     * Texture channel this UV set belongs to; clone carries it over.
     */
    TextureMapping textureMapping;

    public VertexElementUV() {
        this(TextureMapping.DIFFUSE);
    }


    public VertexElementUV(TextureMapping mapping) {
        super(VertexElementType.UV);
        this.textureMapping = mapping;
    }

    /**
     * Append a list of Vector2 as the elements
     */
    public void addData(Iterable<Vector2> elements) {
        for (Vector2 vec2 : elements) {
            // Each UV is stored as four floats padded with zeros, e.g. (0.5, 0.25) becomes (0.5,
            // 0.25, 0, 0).
            data.addFloats4((float) vec2.x, (float) vec2.y, 0, 0);
        }
    }


    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementUV r = new VertexElementUV(this.textureMapping);
        copyFields(r, cloneDirect, cloneIndice);
        return r;
    }

    /**
     * Append a list of Vector3 as the elements
     */
    public void addData2(Iterable<Vector3> elements) {
        for (Vector3 vec3 : elements) {
            // Vector3 input keeps x, y, z and gets a zero fourth component.
            data.addFloats4((float) vec3.x, (float) vec3.y, (float) vec3.z, 0);
        }
    }
}
