package com.aspose.threed;

/**
 * One direction (U or V) of a patch: its curve type, control point count, divisions, whether it
 * is closed and whether its ends are capped.
 */
public class PatchDirection {
    private PatchDirectionType type = PatchDirectionType.BEZIER;
    private int controlPoints;
    private int divisions;
    private boolean closed;
    boolean capStart;
    boolean capEnd;

    public PatchDirectionType getType() {
        return type;
    }

    public void setType(PatchDirectionType value) {
        this.type = value;
    }

    public int getControlPoints() {
        return controlPoints;
    }

    public void setControlPoints(int value) {
        this.controlPoints = value;
    }

    public int getDivisions() {
        return divisions;
    }

    public void setDivisions(int value) {
        this.divisions = value;
    }

    public boolean getClosed() {
        return closed;
    }

    public void setClosed(boolean value) {
        this.closed = value;
    }
}
