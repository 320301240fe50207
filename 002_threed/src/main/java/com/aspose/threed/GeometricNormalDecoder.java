/*
 * Predicts each corner's normal from the mesh positions and codes only the octahedral difference
 * from that prediction, plus one flip bit per corner. setHeader must supply the position attribute
 * before either direction runs. decodeReverse computes residuals and picks the flips, writeData
 * stores the flips after the base data, and readData restores them so decodeForward can rebuild
 * normals. Both directions visit the corners in the same order and use two values per corner in
 * data and target.
 */
package com.aspose.threed;

/**
 * Geometric normal prediction (method 6): a normal is predicted from the area-weighted normals of
 * the triangles around its vertex, computed from the positions, and stored as an octahedral
 * correction; one flip bit per value tells whether the prediction was taken reversed.
 */
final class GeometricNormalDecoder extends PredictionScheme {
    private PointAttribute positions;
    /**
     * It starts empty, so decodeForward refuses to run until readData or decodeReverse has set one
     * flag per corner.
     */
    private boolean[] flips = new boolean[0];

    GeometricNormalDecoder(PointAttribute attribute, PredictorBase transform, CornerMeshData meshData) {
        super(attribute, transform, meshData);
    }

    public int getSourceFormat() {
        return 1;
    }

    public int getEncodingType() {
        return 6;
    }

    public int getFlags() {
        return 0;
    }

    public void setHeader(PointAttribute header) throws DataFormatException {
        // Only an attribute of type 0 with exactly three components is accepted; anything else
        // raises DataFormatException.
        if (header == null || header.getAttributeType() != 0 || header.getComponentCount() != 3)
            throw new DataFormatException();
        this.positions = header;
    }

    private long[] position(int corner, int[] entryToPoint) {
        // The path is corner, then its vertex, then the data entry through vertexToDataMap, then
        // the point through entryToPoint, and finally the attribute's mapped value index.
        int entry = this.meshData.vertexToDataMap[this.meshData.getCornerTable().getVertex(corner)];
        LongTriple p = positions.getValueAsLongTriple(positions.mappedIndex(entryToPoint[entry]));
        return new long[] {p.first, p.second, p.third};
    }

    /** Sum of the cross products of the triangles around the corner's vertex, scaled into 2^29. */
    private int[] predict(int corner, int[] entryToPoint) {
        CornerTableBase table = this.meshData.getCornerTable();
        long[] centre = position(corner, entryToPoint), normal = new long[3];
        boolean left = true;
        // The walk starts leftward with getCornerVertex. Coming back to the start corner means a
        // closed ring, and the loop ends. A negative result means a boundary was hit, so the walk
        // restarts from the start corner's getAdjacentCorner and runs rightward until that returns
        // a negative value.
        for (int c = corner; c >= 0; ) {
            long[] next = position(CornerTableBase.nextCorner(c), entryToPoint);
            long[] prev = position(CornerTableBase.previousCorner(c), entryToPoint);
            long nx = next[0] - centre[0], ny = next[1] - centre[1], nz = next[2] - centre[2];
            long px = prev[0] - centre[0], py = prev[1] - centre[1], pz = prev[2] - centre[2];
            // This is the cross product of the edge to the next corner with the edge to the
            // previous one. Each triangle adds a vector whose length is twice its area.
            normal[0] += ny * pz - nz * py;
            normal[1] += nz * px - nx * pz;
            normal[2] += nx * py - ny * px;
            if (left) {
                c = table.getCornerVertex(c);
                if (c < 0) {
                    c = table.getAdjacentCorner(corner);
                    left = false;
                } else if (c == corner) {
                    c = -1;
                }
            } else {
                c = table.getAdjacentCorner(c);
            }
        }
        long sum = Math.abs(normal[0]) + Math.abs(normal[1]) + Math.abs(normal[2]);
        long bound = 1 << 29;
        // When the L1 sum exceeds 2^29, every component is divided by floor(sum / 2^29). A sum of
        // 3·2^29 divides each component by 3. Afterwards each component is below 2^30, so the int
        // casts cannot overflow.
        if (sum > bound) {
            long q = sum / bound;
            for (int k = 0; k < 3; k++)
                normal[k] /= q;
        }
        return new int[] {(int) normal[0], (int) normal[1], (int) normal[2]};
    }

    private QuantizationRange range() {
        // This cast throws ClassCastException if the reader is not a QuantizedBase.
        return ((QuantizedBase) this.reader).quantizer;
    }

    private static OffsetIndex octahedral(QuantizationRange range, int[] normal) {
        int[] x = new int[1], y = new int[1];
        // clampPair fills the two one-element arrays, which act as out-parameters, and the pair
        // becomes a two-value OffsetIndex.
        range.clampPair(normal, x, y);
        return OffsetIndex.wrap(new int[] {x[0], y[0]});
    }

    public void decodeForward(OffsetIndex data, OffsetIndex target, int count, int dim, int[] entryToPoint) throws DataFormatException {
        QuantizationRange range = range();
        int n = this.meshData.corners.getSize();
        // The check rejects a missing position attribute or fewer flip bits than corners before
        // any output is written.
        if (positions == null || flips.length < n)
            throw new DataFormatException();
        for (int p = 0; p < n; p++) {
            int[] normal = predict(this.meshData.corners.get(p), entryToPoint);
            range.normalizeTriple(normal);
            if (flips[p])
                for (int k = 0; k < 3; k++)
                    normal[k] = -normal[k];
            // Corner p's residual and result both sit at index p*2 and the one after it.
            this.reader.reconstruct(octahedral(range, normal), 0, data, p * 2, target, p * 2);
        }
    }

    public void decodeReverse(OffsetIndex data, OffsetIndex target, int count, int dim, int[] entryToPoint) {
        QuantizationRange range = range();
        // The reader is set up with the input before any residual is computed.
        this.reader.init(data, dim);
        int n = this.meshData.corners.getSize();
        flips = new boolean[n];
        OffsetIndex pos = OffsetIndex.wrap(new int[2]), neg = OffsetIndex.wrap(new int[2]);
        for (int p = 0; p < n; p++) {
            int[] normal = predict(this.meshData.corners.get(p), entryToPoint);
            range.normalizeTriple(normal);
            this.reader.computeResidual(data, p * 2, octahedral(range, normal), 0, pos, 0, 0);
            for (int k = 0; k < 3; k++)
                normal[k] = -normal[k];
            this.reader.computeResidual(data, p * 2, octahedral(range, normal), 0, neg, 0, 0);
            int[] a = {range.wrapValue(pos.getAt(0)), range.wrapValue(pos.getAt(1))};
            int[] b = {range.wrapValue(neg.getAt(0)), range.wrapValue(neg.getAt(1))};
            // The sign whose wrapped residual has the smaller L1 size wins, and a tie goes to the
            // flipped sign. If a is (3, -2) and b is (1, 1), the sums are 5 and 2, so the flag is
            // set and b is kept.
            flips[p] = Math.abs(a[0]) + Math.abs(a[1]) >= Math.abs(b[0]) + Math.abs(b[1]);
            int[] best = flips[p] ? b : a;
            target.setAt(p * 2, range.wrapNegative(best[0]));
            target.setAt(p * 2 + 1, range.wrapNegative(best[1]));
        }
    }

    @Override
    public void readData(DataReader buffer) throws DataFormatException {
        // The base data is read first and the flip bits come after it, the same order writeData
        // uses.
        super.readData(buffer);
        flips = new boolean[this.meshData.corners.getSize()];
        RansBitDecoder decoder = new RansBitDecoder();
        decoder.startDecoding(buffer);
        // There is one rANS-coded bit per corner, in corner order.
        for (int i = 0; i < flips.length; i++)
            flips[i] = decoder.decodeBit();
    }

    @Override
    public void writeData(DataWriter buffer) {
        // The flips are written after the base data, one bit per corner, and endEncoding flushes
        // them to the buffer.
        super.writeData(buffer);
        RansBitWriter bits = new RansBitWriter();
        bits.reset();
        for (boolean flip : flips)
            bits.encodeBit(flip);
        bits.endEncoding(buffer);
    }
}
