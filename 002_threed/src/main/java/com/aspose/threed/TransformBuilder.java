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
}
