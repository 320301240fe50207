/*
 * Converts per-corner attribute values to and from residuals against a multi-parallelogram
 * prediction. Each entry after the first is predicted by the mean of the parallelogram predictions
 * found around its corner, or by the previous entry when none is found. decodeForward rebuilds
 * entries in increasing order, so each prediction reads only entries already decoded.
 * decodeReverse computes the residuals from the original data. In both directions entry 0 is coded
 * against a zero vector.
 */
package com.aspose.threed;

/**
 * Multi-parallelogram prediction (method 2): the mean of the parallelogram predictions of every
 * corner around the vertex; with none available the previous value is the prediction.
 */
final class MultiParallelogramDecoder extends PredictionScheme {
    MultiParallelogramDecoder(PointAttribute attribute, PredictorBase transform, CornerMeshData meshData) {
        super(attribute, transform, meshData);
    }

    /** The mean prediction for entry p, or null when no parallelogram is available. */
    private OffsetIndex predict(int p, OffsetIndex data, int dim) {
        int start = this.meshData.corners.get(p);
        long[] sum = new long[dim], one = new long[dim];
        int n = 0;
        // The walk follows adjacent corners from the entry's start corner. It stops when it comes
        // back to the start or when a negative corner ends the chain.
        for (int c = start; c >= 0; ) {
            if (PlainParallelogramDecoder.predict(this.meshData, p, c, data, dim, one)) {
                for (int k = 0; k < dim; k++)
                    sum[k] += one[k];
                n++;
            }
            c = this.meshData.getCornerTable().getAdjacentCorner(c);
            if (c == start)
                break;
        }
        if (n == 0)
            return null;
        for (int k = 0; k < dim; k++)
            sum[k] /= n;
        return PlainParallelogramDecoder.wrap(sum);
    }

    public int getSourceFormat() {
        return 0;
    }

    public int getEncodingType() {
        return 2;
    }

    public int getFlags() {
        return 0;
    }

    public void setHeader(PointAttribute header) {
    }

    public void decodeForward(OffsetIndex data, OffsetIndex target, int count, int dim, int[] cornerToVertex) {
        this.reader.setLength(dim);
        // Entry 0 has no earlier entry to predict from and is reconstructed against zeros.
        this.reader.reconstruct(OffsetIndex.wrap(new int[dim]), 0, data, 0, target, 0);
        for (int p = 1; p < this.meshData.corners.getSize(); p++) {
            OffsetIndex pred = predict(p, target, dim);
            if (pred != null)
                this.reader.reconstruct(pred, 0, data, p * dim, target, p * dim);
            else
                this.reader.reconstruct(target, (p - 1) * dim, data, p * dim, target, p * dim);
        }
    }

    public void decodeReverse(OffsetIndex data, OffsetIndex target, int count, int dim, int[] cornerToVertex) {
        this.reader.init(data, dim);
        for (int p = this.meshData.corners.getSize() - 1; p > 0; p--) {
            OffsetIndex pred = predict(p, data, dim);
            if (pred != null)
                this.reader.computeResidual(data, p * dim, pred, 0, target, p * dim, 0);
            else
                this.reader.computeResidual(data, p * dim, data, (p - 1) * dim, target, p * dim, 0);
        }
        // The loop stops above 0, so entry 0 is handled here against zeros to match decodeForward.
        this.reader.computeResidual(data, 0, OffsetIndex.wrap(new int[dim]), 0, target, 0, 0);
    }
}
