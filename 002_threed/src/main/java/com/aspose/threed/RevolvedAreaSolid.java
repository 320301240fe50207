package com.aspose.threed;

/**
 * Solid made by turning a profile about an axis through origin, from angle 0 to the end angle
 * (radians).
 */
public class RevolvedAreaSolid extends Entity implements IMeshConvertible {
    private Profile shape;
    private final Vector3 origin = new Vector3();
    private final Vector3 axis = new Vector3(0, 0, 1);
    private double angleEnd;

    public void setShape(Profile value) {
        shape = value;
    }

    public void setOrigin(Vector3 value) {
        origin.copyFrom(value);
    }

    public void setAxis(Vector3 value) {
        axis.copyFrom(value);
    }

    public void setAngleEnd(double value) {
        angleEnd = value;
    }

    @Override
    public Mesh toMesh() {
        // One ring per 1/32 turn, and at least the two ends.
        final int steps = Math.max(2, (int) Math.ceil(Math.abs(angleEnd) / (Math.PI / 16)) + 1);
        return new SweepBase(shape) {
            @Override
            protected void reset() {
            }

            @Override
            protected int getStepCount() {
                return steps;
            }

            @Override
            protected Matrix4 getTransform(int index, int total) {
                Matrix4 turn = Quaternion.fromAngleAxis(angleEnd * index / (total - 1), axis.normalize()).toMatrix();
                return Matrix4.mul(Matrix4.translate(origin), Matrix4.mul(turn, Matrix4.translate(Vector3.negative(origin))));
            }
        }.createMesh();
    }
}
