/*
 * Turns Draco prediction residuals back into attribute values, and values into residuals, visiting
 * entries in corner order. predict supplies the parallelogram guess from the corner table, and
 * wrap narrows it to the int form the reader takes. decodeForward runs from the first entry to the
 * last, and decodeReverse runs from the last to the first. Each pass starts or ends with entry 0,
 * predicted from zeros.
 */
package com.aspose.threed;

/**
 * Parallelogram prediction (method 1): a value is predicted from the triangle across the edge
 * opposite its corner, as next + previous - opposite; where that triangle is not yet decoded the
 * previous value is the prediction.
 */
final class PlainParallelogramDecoder extends PredictionScheme {
    PlainParallelogramDecoder(PointAttribute attribute, PredictorBase transform, CornerMeshData meshData) {
        super(attribute, transform, meshData);
    }

    /** Writes into out the prediction for entry p at corner c; false when it cannot be made. */
    static boolean predict(CornerMeshData mesh, int p, int c, OffsetIndex data, int dim, long[] out) {
        CornerTableBase table = mesh.getCornerTable();
        int o = table.getOppositeCorner(c);
        // A negative opposite corner means there is no triangle across the edge.
        if (o < 0)
            return false;
        int opp = mesh.vertexToDataMap[table.getVertex(o)];
        int next = mesh.vertexToDataMap[table.getVertex(CornerTableBase.nextCorner(o))];
        int prev = mesh.vertexToDataMap[table.getVertex(CornerTableBase.previousCorner(o))];
        // All three entries must come before p, since only those are already decoded.
        if (opp >= p || next >= p || prev >= p)
            return false;
        for (int k = 0; k < dim; k++)
            out[k] = (long) data.getAt(next * dim + k) + data.getAt(prev * dim + k) - data.getAt(opp * dim + k);
        return true;
    }

    static OffsetIndex wrap(long[] values) {
        int[] r = new int[values.length];
        for (int k = 0; k < r.length; k++)
            r[k] = (int) values[k];
        return OffsetIndex.wrap(r);
    }

    public int getSourceFormat() {
        return 0;
    }

    public int getEncodingType() {
        return 1;
    }

    public int getFlags() {
        return 0;
    }

    public void setHeader(PointAttribute header) {
    }

    public void decodeForward(OffsetIndex data, OffsetIndex target, int count, int dim, int[] cornerToVertex) {
        this.reader.setLength(dim);
        long[] pred = new long[dim];
        this.reader.reconstruct(OffsetIndex.wrap(new int[dim]), 0, data, 0, target, 0);
        for (int p = 1; p < this.meshData.corners.getSize(); p++) {
            if (predict(this.meshData, p, this.meshData.corners.get(p), target, dim, pred))
                this.reader.reconstruct(wrap(pred), 0, data, p * dim, target, p * dim);
            else
                this.reader.reconstruct(target, (p - 1) * dim, data, p * dim, target, p * dim);
        }
    }

    public void decodeReverse(OffsetIndex data, OffsetIndex target, int count, int dim, int[] cornerToVertex) {
        this.reader.init(data, dim);
        long[] pred = new long[dim];
        // Descending order means every entry a prediction reads, all of them below p, still holds
        // its original value even when target is the same buffer as data.
        for (int p = this.meshData.corners.getSize() - 1; p > 0; p--) {
            if (predict(this.meshData, p, this.meshData.corners.get(p), data, dim, pred))
                this.reader.computeResidual(data, p * dim, wrap(pred), 0, target, p * dim, 0);
            else
                this.reader.computeResidual(data, p * dim, data, (p - 1) * dim, target, p * dim, 0);
        }
        // Entry 0 comes last, against zeros, mirroring the forward pass.
        this.reader.computeResidual(data, 0, OffsetIndex.wrap(new int[dim]), 0, target, 0, 0);
    }
}
