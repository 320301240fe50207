package com.aspose.threed;

/**
 * Builds a transform matrix from a sequence of transforms (points are row vectors). With
 * PREPEND, the default, each composed transform is applied before the ones composed earlier, as
 * a COLLADA node lists them from outermost to innermost.
 */
final class TransformBuilder {
    private final ComposeOrder order;
    private Matrix4 matrix = Matrix4.getIdentity();

    public TransformBuilder() {
        this(ComposeOrder.PREPEND);
    }

    public TransformBuilder(ComposeOrder order) {
        this.order = order;
    }

    public void reset() {
        matrix = Matrix4.getIdentity();
    }

    public void compose(Matrix4 m) {
        matrix = order == ComposeOrder.PREPEND ? matrix.concatenate(m) : m.concatenate(matrix);
    }

    public Matrix4 getMatrix() {
        return matrix;
    }

    public void scale(Vector3 s) {
        compose(Matrix4.scale(s));
    }

    public void translate(Vector3 t) {
        compose(Matrix4.translate(t));
    }

    public void rotate(Quaternion q) {
        compose(q.toMatrix());
    }

    /** Composes the rotation by the given angles in degrees, the axes turned in the given order. */
    public void rotateDegree(Vector3 degrees, RotationOrder order) {
        Matrix4 m = Matrix4.getIdentity();
        for (char axis : order.name().toCharArray()) {
            double d = axis == 'X' ? degrees.x : axis == 'Y' ? degrees.y : degrees.z;
            Vector3 a = axis == 'X' ? Vector3.getUnitX() : axis == 'Y' ? Vector3.getUnitY() : Vector3.getUnitZ();
            m = Matrix4.rotate(Math.toRadians(d), a).concatenate(m);
        }
        compose(m);
    }
}
