package com.aspose.threed;

/**
 * Describes a field in the VertexBuffer
 */
public class VertexField implements Comparable<VertexField> {
    int dataType;
    VertexFieldSemantic semantic = VertexFieldSemantic.POSITION;
    int index;
    int offset;
    int size;
    String alias;
    /**
     * alias and element take no part in equals, hashCode or compareTo.
     */
    Object element;

    VertexField() {
    }

    @Override
    public boolean equals(Object obj) {
        // Fields are equal when data type, semantic, index, offset and size all match.
        VertexField another = obj instanceof VertexField ? (VertexField) obj : null;
        if (another == null)
            return false;
        if (another.dataType != dataType)
            return false;
        if (another.semantic != semantic)
            return false;
        if (another.index != index)
            return false;
        if (another.offset != offset)
            return false;
        if (another.size != size)
            return false;
        return true;
    }

    public int getDataType() {
        return this.dataType;
    }

    /**
     * Gets the semantic of this field, provides the meaning of the data.
     */
    public VertexFieldSemantic getSemantic() {
        return semantic;
    }

    /**
     * Gets the alias name of this field.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Gets the index of this field, used with semantic in lookup situation.
     */
    public int getIndex() {
        return index;
    }

    /**
     * The offset of this field, in bytes
     */
    public int getOffset() {
        return offset;
    }

    /**
     * The size of this field, in bytes.
     */
    public int getSize() {
        return size;
    }

    @Override
    public int compareTo(VertexField another) {
        int r = 0;
        r = Integer.compare(this.offset, another.offset);
        if (r != 0)
            return r;
        r = Integer.compare(this.semantic.ordinal(), another.semantic.ordinal());
        if (r != 0)
            return r;
        r = Integer.compare(this.index, another.index);
        if (r != 0)
            return r;
        r = Integer.compare(this.dataType, another.dataType);
        if (r != 0)
            return r;
        r = Integer.compare(this.size, another.size);
        return r;
    }

    @Override
    public String toString() {
        // dataType prints as its int code, e.g. F_VECTOR3 appears as 19.
        if (alias == null || alias.length() == 0)
            return String.format("%s_%d : %d", semantic, index, dataType);
        else
            return String.format("%s : %s", alias, dataType);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, keeping the two consistent.
        int r = this.dataType;
        r = r * 31 + semantic.ordinal();
        r = r * 31 + index;
        r = r * 31 + offset;
        r = r * 31 + size;
        return r;
    }
}
