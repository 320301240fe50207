/*
 * Computes parallelogram predictions for two-component corner values using 64-bit integer
 * geometry, and keeps the stack of orientation choices. With encode true, predictCoord pushes one
 * choice per parallelogram prediction; with encode false it pops from the top, so decoding must
 * visit corners in the reverse of the encoding walk. header and cornerToVertex must be set before
 * predictCoord runs, and result holds the prediction after each call.
 */
package com.aspose.threed;

import java.util.Arrays;

/**
 * Helper class with common functionality for the parallelogram prediction method.
 */
final class ParallelogramPredictor {
    /**
     * Stack of choices with orientationCount as its top; it starts with ten slots and grows by
     * half when full.
     */
    private boolean[] orientations = new boolean[10];
    private CornerMeshData context;
    private int orientationCount = 0;

    public PointAttribute header = null;
    public int[] cornerToVertex = null;

    /**
     * The two predicted components, overwritten by every predictCoord call.
     */
    public int[] result = new int[2];

    public ParallelogramPredictor(CornerMeshData corner)
    {
        this.context = corner;
    }

    private LongTriple getPoint(int cornerId)
    {
        int vertex = this.cornerToVertex[cornerId];
        int customId = header.mappedIndex(vertex);
        return header.getValueAsLongTriple(customId);
    }

    private static LongTriple getPoint2(int vertexId, OffsetIndex data)
    {
        // Values are interleaved in pairs, so vertex 5 reads offsets 10 and 11.
        int offset = vertexId << 1;
        return new LongTriple(data.getAt(offset), data.getAt(offset + 1));
    }

    public final boolean predictCoord(boolean encode, int cornerId, OffsetIndex data, int elemId)
    {
        context.getCornerTable();
        int nextCorner = CornerTableBase.nextCorner(cornerId);
        context.getCornerTable();
        int previousCorner = CornerTableBase.previousCorner(cornerId);
        int nextCornerVertex = context.getCornerTable().getVertex(nextCorner);
        int previousCornerVertex = context.getCornerTable().getVertex(previousCorner);

        int vertexNext = context.vertexToDataMap[nextCornerVertex];
        int vertexPrevious = context.vertexToDataMap[previousCornerVertex];
        // Both neighbours must come before the current element so that their values already exist
        // on decode.
        if (vertexNext < elemId && vertexPrevious < elemId)
        {
            LongTriple nextPoint = getPoint2(vertexNext, data);
            LongTriple previousPoint = getPoint2(vertexPrevious, data);
            // Coinciding neighbours give no direction, so their shared value becomes the
            // prediction.
            if (previousPoint.first == nextPoint.first && previousPoint.second == nextPoint.second
                    && previousPoint.third == nextPoint.third)
            {
                this.result[0] = (int) previousPoint.first;
                this.result[1] = (int) previousPoint.second;
                return true;
            }
            LongTriple current = this.getPoint(elemId);
            LongTriple vertexNext3 = this.getPoint(vertexNext);
            LongTriple vertexPrevious3 = this.getPoint(vertexPrevious);

            LongTriple midSegment = DracoHeader.subtractVectors(vertexPrevious3, vertexNext3);
            long midLength = DracoHeader.dotVectors(midSegment, midSegment);
            // A degenerate segment falls back to the delta prediction below.
            if (midLength != 0)
            {
                LongTriple currSegment = DracoHeader.subtractVectors(current, vertexNext3);
                long currMidProd = DracoHeader.dotVectors(midSegment, currSegment);
                LongTriple offset = DracoHeader.subtractVectors(previousPoint, nextPoint);

                // Compute pn = nextPoint + (currMidProd / midLength) * (previousPoint - nextPoint).
                LongTriple pn = DracoHeader.addVectors(
                        DracoHeader.multiplyVector(nextPoint, midLength),
                        DracoHeader.multiplyVector(offset, currMidProd));

                // The current position minus its integer foot point on the edge, where the
                // division by midLength truncates, leaving the perpendicular part.
                LongTriple projection = DracoHeader.subtractVectors(
                        current, DracoHeader.addVectors(
                                vertexNext3, DracoHeader.divideVector(
                                        DracoHeader.multiplyVector(midSegment, currMidProd), midLength)));
                long projLength = DracoHeader.dotVectors(projection, projection);
                // C is the 2D edge turned a quarter turn; the two candidates add or subtract it
                // after it is scaled by the root below.
                LongTriple C = new LongTriple(offset.second, -offset.first);
                long multiplier;
                long value = projLength * midLength;
                if (value == 0)
                {
                    multiplier = 0;
                } else
                {
                    // Integer square root of value, read as unsigned.
                    long estimate = 1;
                    // A power-of-two start is found by shifting two bits per step, then Newton
                    // steps average estimate and value/estimate until the square no longer exceeds
                    // value. For value 50 the start is 8, and one step gives 7, because 49 <= 50.
                    for (long rest = value; Long.compareUnsigned(rest, 2) >= 0; rest >>>= 2)
                    {
                        estimate <<= 1;
                    }
                    while (Long.compareUnsigned((estimate = (estimate + Long.divideUnsigned(value, estimate)) / 2) * estimate, value) > 0)
                    {
                    }
                    multiplier = estimate;
                }
                C.assign(DracoHeader.multiplyVector(C, multiplier));
                LongTriple predicted = new LongTriple();
                // Both candidates are divided back down by midLength; the encoder records true
                // when va is strictly closer to the actual value, and a tie picks vb.
                if (encode)
                {
                    LongTriple va = DracoHeader.divideVector(DracoHeader.addVectors(pn, C), midLength);
                    LongTriple vb = DracoHeader.divideVector(DracoHeader.subtractVectors(pn, C), midLength);
                    LongTriple nextPointValue = getPoint2(elemId, data);
                    // When the stack is full it grows by half, so ten slots become fifteen.
                    if (orientationCount == this.orientations.length)
                        this.orientations = this.orientations == null ? new boolean[this.orientations.length + (this.orientations.length >> 1)]
                                : Arrays.copyOf(this.orientations, this.orientations.length + (this.orientations.length >> 1));
                    LongTriple deltaA = DracoHeader.subtractVectors(nextPointValue, va);
                    LongTriple deltaB = DracoHeader.subtractVectors(nextPointValue, vb);
                    if (DracoHeader.dotVectors(deltaA, deltaA) < DracoHeader.dotVectors(deltaB, deltaB))
                    {
                        predicted.assign(va);
                        this.orientations[orientationCount++] = true;
                    } else
                    {
                        predicted.assign(vb);
                        this.orientations[orientationCount++] = false;
                    }
                } else
                {
                    // An empty stack means the stream held fewer choices than corners needing one;
                    // the caller receives false.
                    if (orientationCount == 0)
                    {
                        return false;
                    }
                    boolean result = this.orientations[orientationCount - 1];
                    --orientationCount;
                    if (result)
                        predicted.assign(DracoHeader.divideVector(DracoHeader.addVectors(pn, C), midLength));
                    else
                        predicted.assign(DracoHeader.divideVector(DracoHeader.subtractVectors(pn, C), midLength));
                }
                // The candidates are cast back to int, keeping only the first two components.
                this.result[0] = (int) predicted.first;
                this.result[1] = (int) predicted.second;
                return true;
            }
        }
        // Delta fallback: the next vertex's value if known, otherwise the preceding element's
        // value, otherwise zeros for element 0.
        int srcOffset;
        if (vertexNext < elemId)
        {
            srcOffset = vertexNext << 1;
        } else if (elemId > 0)
        {
            srcOffset = ((elemId - 1) << 1);
        } else
        {
            for (int i = 0; i < 2; i++)
                this.result[i] = 0;
            return true;
        }
        for (int i = 0; i < 2; i++)
            this.result[i] = data.getAt(srcOffset + i);
        return true;
    }

    public final boolean getOrientation(int index)
    {
        return orientations[index];
    }

    public final void setOrientation(int index, boolean value)
    {
        orientations[index] = value;
    }

    public final int getOrientationCount()
    {
        return orientationCount;
    }

    public final void resizeOrientations(int size)
    {
        // Capacity and count are both set to size, with Arrays.copyOf truncating or zero-padding,
        // so setOrientation can then fill the stack from the bottom.
        this.orientations = this.orientations == null ? new boolean[size] : Arrays.copyOf(this.orientations, size);
        this.orientationCount = size;
    }
}
