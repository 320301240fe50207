package com.aspose.threed;

import java.util.List;

/**
 * This class represents all vertex element in the specific geometry.
 */
public abstract class VertexElement implements IIndexedVertexElement {
    PropertyCollection properties;
    /**
     * The geometry holding this vertex element.
     */
    Geometry geometry;
    private String name;
    VertexElementType elementType;
    MappingMode mappingMode;
    ReferenceMode referenceMode;
    final RefCountNode attributes;
    /**
     * The indices used when referenced by mode INDEX, INDEX_TO_DIRECT
     */
    final IndexList indices;

    /**
     * Uses the given index list as is and leaves attributes null.
     */
    VertexElement(VertexElementType elementType, MappingMode mappingMode, ReferenceMode referenceMode, IndexList indices) {
        this.elementType = elementType;
        this.mappingMode = mappingMode;
        this.referenceMode = referenceMode;
        this.indices = indices;
        this.attributes = null;
    }

    /**
     * Creates its own index list and attributes node. Defaults are an empty name, CONTROL_POINT
     * mapping and DIRECT reference.
     */
    VertexElement(VertexElementType elementType) {
        this.attributes = new RefCountNode();
        this.indices = new IndexList();
        this.elementType = elementType;
        setName("");
        this.mappingMode = MappingMode.CONTROL_POINT;
        this.referenceMode = ReferenceMode.DIRECT;
    }

    abstract int distinctCount();

    /**
     * Return the vertex element type
     */
    public VertexElementType getVertexElementType() {
        return elementType;
    }

    /**
     * Get or set the name of this vertex element
     */
    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }


    public MappingMode getMappingMode() {
        return mappingMode;
    }

    public void setMappingMode(MappingMode value) {
        mappingMode = value;
    }

    public ReferenceMode getReferenceMode() {
        return referenceMode;
    }

    public void setReferenceMode(ReferenceMode value) {
        referenceMode = value;
    }

    @Override
    public List<Integer> getIndices() {
        // Returns the live index list, not a copy.
        return indices;
    }

    /**
     * Set the indices array from an {@code int} array indicating the whole indices
     *
     * @param indices The array containing all indices
     */
    public void setIndices(final int[] indices) {
        if (indices == null) {
            throw new IllegalArgumentException("Argument data cannot be null");
        }
        // The caller's array is cloned, so changing it later does not affect this element.
        this.indices.setBackingArray(indices.clone());
    }

    /**
     * Resolve the mapped index to the direct array index
     *
     * @param v The vertex index
     * @param p The polygon index
     * @param c The polygon vertex index
     * @return The resolved direct array index
     */
    final int resolveIndex(int v, int p, int c) {
        // Picks the vertex, polygon or polygon-vertex index according to the mapping mode. Unknown
        // modes fall back to the vertex index.
        int mappedIndex = 0;
        switch (mappingMode) {
            case ALL_SAME:
                return 0;
            case CONTROL_POINT:
                mappedIndex = v;
                break;
            case POLYGON:
                mappedIndex = p;
                break;
            case POLYGON_VERTEX:
                mappedIndex = c;
                break;
            default:
                mappedIndex = v;
                break;

        }
        int directIndex = mappedIndex;
        // Only INDEX_TO_DIRECT looks through the index list; INDEX and DIRECT return the mapped
        // index unchanged. For example, POLYGON_VERTEX with c = 5 and indices[5] = 2 resolves to
        // 2. The mapped index must be a valid position in the index list.
        if (referenceMode == ReferenceMode.INDEX_TO_DIRECT) {
            directIndex = indices.values[mappedIndex];
        }
        return directIndex;
    }

    /**
     * Remove all data and indices attached to this vertex element.
     */
    public abstract void clear();

    abstract int dataCount();

    abstract void removeAt(int index);

    abstract void copyElement(int target, VertexElement src, int index);

    abstract int appendElement(VertexElement src, int index);

    /**
     * Clone the vertex element
     *
     * @param withData True to clone both data-array and indices of this vertex element
     * @return The cloned vertex element
     */
    public VertexElement clone(boolean withData) {
        // One flag controls both the data and the index copy.
        return clone(withData, withData);
    }

    static VertexElement create(VertexElementType type) {
        VertexElement ve = null;
        // A type with no case here returns null.
        switch (type) {
            case BINORMAL:
                ve = new VertexElementBinormal();
                break;
            case NORMAL:
                ve = new VertexElementNormal();
                break;
            case TANGENT:
                ve = new VertexElementTangent();
                break;
            case MATERIAL:
                ve = new VertexElementMaterial();
                break;
            case POLYGON_GROUP:
                ve = new VertexElementPolygonGroup();
                break;
            case VERTEX_COLOR:
                ve = new VertexElementVertexColor();
                break;
            case SMOOTHING_GROUP:
                ve = new VertexElementSmoothingGroup();
                break;
            case VERTEX_CREASE:
                ve = new VertexElementVertexCrease();
                break;
            case EDGE_CREASE:
                ve = new VertexElementEdgeCrease();
                break;
            case USER_DATA:
                ve = new VertexElementUserData();
                break;
            case VISIBILITY:
                ve = new VertexElementVisibility();
                break;
            case SPECULAR:
                ve = new VertexElementSpecular();
                break;
            case WEIGHT:
                ve = new VertexElementWeight();
                break;
            case UV:
                // UV elements are created for the diffuse texture mapping.
                ve = new VertexElementUV(TextureMapping.DIFFUSE);
                break;
            case HOLE:
                ve = new VertexElementHole();
                break;
        }
        return ve;
    }

    /**
     * Clone the vertex element
     *
     * @param cloneData True to clone data-array of this vertex element
     * @param cloneIndices True to clone index of this vertex element
     * @return The cloned vertex element
     */
    abstract VertexElement clone(boolean cloneData, boolean cloneIndices);

    /**
     * Check if this vertex element has data defined
     *
     * @return True if this element has data defined
     */
    boolean hasData() {
        // DIRECT needs data, INDEX needs only indices, and INDEX_TO_DIRECT needs both. Any other
        // mode reports false.
        switch (referenceMode) {
            case DIRECT:
                return dataCount() > 0;
            case INDEX:
                return indices.size() > 0;
            case INDEX_TO_DIRECT:
                return indices.size() > 0 && dataCount() > 0;
        }
        return false;
    }

    @Override
    public String toString() {
        // A null or empty name is left out of the text.
        if (name == null || name.length() == 0) {
            return String.format("%s, mapped by %s referred by %s", elementType, mappingMode, referenceMode);
        } else {
            return String.format("'%s' of %s, mapped by %s referred by %s", name, elementType, mappingMode, referenceMode);
        }
    }
}
