package com.aspose.threed;

/**
 * Holds information about C/C++ type
 */
final class TypeInfo {
    private int size;

    /**
     * Size for this type in bytes
     */
    public final int getSize() {
        return size;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public String name;

    @Override
    public final String toString() {
        return name;
    }
}
