/*
 * Holds one property parsed from a PLY header: its name, its position within its element, whether
 * it is a list and, for lists, the type of the count that precedes the items.
 */
package com.aspose.threed;

final class PlyProperty {
    public final int getIndex() {
        return index;
    }

    public final void setIndex(int value) {
        index = value;
    }

    private int index;
    public final PlySemantic getSemantic() {
        return semantic;
    }

    public final void setSemantic(PlySemantic value) {
        semantic = value;
    }

    /**
     * Stays UNDEFINED unless a role is assigned.
     */
    private PlySemantic semantic = PlySemantic.UNDEFINED;
    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        name = value;
    }

    private String name;
    public final boolean isList() {
        return list;
    }

    public final void setList(boolean value) {
        list = value;
    }

    private boolean list;

    public final PlyDataType getDataType() {
        return dataType;
    }

    public final void setDataType(PlyDataType value) {
        dataType = value;
    }

    /**
     * CHAR until the header sets it.
     */
    private PlyDataType dataType = PlyDataType.CHAR;

    public final PlyDataType getCountType() {
        return countType;
    }

    public final void setCountType(PlyDataType value) {
        countType = value;
    }

    /**
     * readHeader sets this only for list properties, so it stays CHAR for plain ones.
     */
    private PlyDataType countType = PlyDataType.CHAR;
}
