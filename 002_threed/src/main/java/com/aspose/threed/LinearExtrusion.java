/*
 * Builds a mesh by sweeping the profile through two steps: the profile at the origin, then the
 * profile moved by height along the unit direction.
 */
package com.aspose.threed;

/**
 * Solid made by extruding a profile along a direction, +Z unless set, by a height.
 */
public class LinearExtrusion extends Entity implements IMeshConvertible {
    private final Profile shape;
    private final double height;
    private final Vector3 direction = new Vector3(0, 0, 1);

    public LinearExtrusion(Profile shape, double height) {
        this.shape = shape;
        this.height = height;
    }

    public void setDirection(Vector3 value) {
        direction.copyFrom(value);
    }

    @Override
    public Mesh toMesh() {
        return new SweepBase(shape) {
            @Override
            protected void reset() {
            }

            @Override
            protected int getStepCount() {
                return 2;
            }

            @Override
            protected Matrix4 getTransform(int index, int total) {
                // Step 0 adds no offset and step 1 adds the full height, so direction (0, 0, 2)
                // with height 5 gives offsets 0 and (0, 0, 5).
                return Matrix4.translate(Vector3.mul(direction.normalize(), index * height));
            }
        }.createMesh();
    }
}
