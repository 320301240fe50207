package com.aspose.threed;

/**
 * A range of mesh components named in a Maya component list, e.g. "f[2:5]": kind 0 vertices,
 * 1 faces, 2 edges or points; start and end are inclusive.
 */
final class ComponentRange {
    private final int kind;
    private final int start;
    private final int end;

    public ComponentRange(int kind, int start, int end) {
        this.kind = kind;
        this.start = start;
        this.end = end;
    }

    public int getKind() {
        return kind;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
