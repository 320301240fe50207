/*
 * Prediction scheme for two-component corner values. Each value is predicted from the other two
 * vertices of its triangle, with 3D positions taken from a header attribute. decodeReverse walks
 * the corners from last to first, predicts from original values, writes residuals, and appends
 * which of two mirrored candidates was closer. decodeForward walks from first to last, predicts
 * from values it has already rebuilt, and pops those choices from the end of the list. setHeader
 * must run before either pass, and readData or writeData carry the choice list before the base
 * scheme's data.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class OrientedParallelogramDecoder extends PredictionScheme
{

    /**
     * 3D position attribute used for the geometry; setHeader accepts only attribute type 0 with
     * three components.
     */
    private PointAttribute header;
    private int[] cornerToVertex;
    /**
     * One choice per corner that took the parallelogram branch: appended by the residual pass,
     * loaded by readData, and popped from the end by decodeForward.
     */
    private ArrayList<Boolean> orientations;
    private int componentCount;
    /**
     * Per-component prediction for the current corner, overwritten by every predictCoord call; the
     * local wrappers share this array.
     */
    private int[] prediction;

    public OrientedParallelogramDecoder(PointAttribute attribute, PredictorBase predictor, CornerMeshData corner)
    {
        super(attribute, predictor, corner);
        this.orientations = new ArrayList<Boolean>();
    }

    @Override
    public final int getSourceFormat()
    {
        return 1;
    }

    @Override
    public final int getEncodingType()
    {
        return 3;
    }

    @Override
    public final int getFlags()
    {
        return 0;
    }

    @Override
    public final void decodeReverse(OffsetIndex data, OffsetIndex target, int elementCount, int componentCount, int[] cornerToVertex)
    {
        this.componentCount = componentCount;
        this.cornerToVertex = cornerToVertex;
        this.prediction = new int[componentCount];
        OffsetIndex prediction = OffsetIndex.wrap(this.prediction);

        this.reader.init(data, componentCount);
        // Walking down from the last corner leaves corner 0's choice at the end of the list, and
        // decodeForward pops that choice first.
        for (int i = this.meshData.corners.getSize() - 1; i >= 0; --i)
        {
            int nextCorner = this.meshData.corners.elements[i];
            this.predictCoord(true, nextCorner, data, i);
            int offset = i * componentCount;
            this.reader.computeResidual(data, offset, prediction, 0, target, 0, offset);
        }
    }

    @Override
    public final void decodeForward(OffsetIndex data, OffsetIndex target, int elementCount, int componentCount, int[] cornerToVertex)
    {
        this.componentCount = componentCount;
        this.cornerToVertex = cornerToVertex;
        this.prediction = new int[componentCount];
        OffsetIndex prediction = OffsetIndex.wrap(this.prediction);

        this.reader.setLength(componentCount);
        for (int i = 0, j = this.meshData.corners.getSize(); i < j; i++)
        {
            int nextCorner = this.meshData.corners.elements[i];
            // Predicting from target works because it holds only the values already rebuilt for
            // lower indices, which match the originals the residual pass saw.
            this.predictCoord(false, nextCorner, target, i);
            int offset = i * componentCount;
            this.reader.reconstruct(prediction, 0, data, offset, target, offset);
        }
    }

    private Vector3 getVertex3(int corner)
    {
        int vertex = this.cornerToVertex[corner];
        // The corner's vertex is mapped to the attribute's value index before the position is
        // read.
        int customId = this.header.mappedIndex(vertex);
        return this.header.getValueAsVector3(customId);
    }

    private Vector2 getVertex2(int corner, OffsetIndex data)
    {
        // Element values are stored componentCount apart, so with two components element 3 reads
        // offsets 6 and 7.
        int offset = corner * this.componentCount;
        return new Vector2(data.getAt(offset), data.getAt(offset + 1));
    }

    private void predictCoord(boolean compress, int cornerId, OffsetIndex data, int elemId)
    {
        this.meshData.getCornerTable();
        int nextCorner = CornerTableBase.nextCorner(cornerId);
        this.meshData.getCornerTable();
        int previousCorner = CornerTableBase.previousCorner(cornerId);
        int nextCornerVertex = this.meshData.getCornerTable().getVertex(nextCorner);
        int previousCornerVertex = this.meshData.getCornerTable().getVertex(previousCorner);

        // These are the data positions of the triangle's other two vertices. The parallelogram
        // branch runs only when both come before the current element, so both are already known
        // during decoding.
        int vertexNext = this.meshData.vertexToDataMap[nextCornerVertex];
        int vertexPrevious = this.meshData.vertexToDataMap[previousCornerVertex];
        if (vertexNext < elemId && vertexPrevious < elemId)
        {
            Vector2 nextPoint = this.getVertex2(vertexNext, data);
            Vector2 previousPoint = this.getVertex2(vertexPrevious, data);
            // Neighbours that coincide give no direction, so their shared value is used directly.
            if (Vector2.op_eq(previousPoint, nextPoint))
            {

                prediction[0] = (int) previousPoint.x;
                prediction[1] = (int) previousPoint.y;
                return;
            }
            else
            {
                Vector3 current = this.getVertex3(elemId);

                Vector3 vertexNext3 = this.getVertex3(vertexNext);
                Vector3 vertexPrevious3 = this.getVertex3(vertexPrevious);

                Vector3 midSegment = Vector3.sub(vertexPrevious3, vertexNext3);
                Vector3 currSegment = Vector3.sub(current, vertexNext3);
                double midLength = Vector3.dot(midSegment, midSegment);
                double currMidProd = Vector3.dot(midSegment, currSegment);
                // fFactor is where the current position projects onto the edge from next to
                // previous, as a fraction of that edge. With edge (2,0,0) and current-minus-next
                // (1,1,0) it is 2/4 = 0.5.
                double fFactor = currMidProd / midLength;

                double projLength2 = (Vector3.sub(currSegment, Vector3.mul(midSegment, fFactor))).getLength2();
                // cfactor is the perpendicular distance divided by the edge length. In the same
                // example the remainder is (0,1,0), giving sqrt(1/4) = 0.5.
                float cfactor = (float) Math.sqrt(projLength2 / midLength);
                Vector2 offset = Vector2.sub(previousPoint, nextPoint);
                // The 2D prediction is the matching point on the 2D edge, plus that edge turned a
                // quarter turn and scaled by cfactor. The turn direction is unknown, which
                // produces the two candidates.
                double pnX = offset.x * fFactor + nextPoint.x;
                double pnOffsetX = offset.x * cfactor;
                double pnY = offset.y * fFactor + nextPoint.y;
                double pnOffsetY = offset.y * cfactor;

                Vector2 pn = new Vector2();
                if (compress)
                {
                    // va is recorded as true only when it is strictly closer to the real value; a
                    // tie picks vb.
                    Vector2 va = new Vector2(pnX - pnOffsetY, pnY + pnOffsetX);
                    Vector2 vb = new Vector2(pnX + pnOffsetY, pnY - pnOffsetX);
                    Vector2 nextPointValue = this.getVertex2(elemId, data);
                    if (Vector2.sub(nextPointValue, va).getLength2() < Vector2.sub(nextPointValue, vb).getLength2())
                    {
                        pn.copyFrom(va);
                        this.orientations.add(Boolean.TRUE);
                    }
                    else
                    {
                        pn.copyFrom(vb);
                        this.orientations.add(Boolean.FALSE);
                    }
                }
                else
                {
                    // The last remaining choice belongs to this corner because the list was built
                    // while walking the corners in the opposite order.
                    boolean result = orientations.get(orientations.size() - 1);
                    orientations.remove(orientations.size() - 1);
                    if (result)
                        pn.copyFrom(new Vector2(pnX - pnOffsetY, pnY + pnOffsetX));
                    else
                        pn.copyFrom(new Vector2(pnX + pnOffsetY, pnY - pnOffsetX));
                }

                // Rounds half upward: 2.5 becomes 3 and -2.5 becomes -2.
                prediction[0] = (int) Math.floor(pn.x + 0.5);
                prediction[1] = (int) Math.floor(pn.y + 0.5);
                return;
            }
        }
        // Delta fallback: copy the next vertex's value if it is already known, otherwise the
        // preceding element's value, otherwise zeros for element 0.
        int srcOffset;
        if (vertexNext < elemId)
        {
            srcOffset = vertexNext * this.componentCount;
        }
        else if (elemId > 0)
        {
            srcOffset = (elemId - 1) * this.componentCount;
        }
        else
        {
            for (int i = 0; i < this.componentCount; i++)
                prediction[i] = 0;
            return;
        }
        for (int i = 0; i < this.componentCount; i++)
            prediction[i] = data.getAt(srcOffset + i);
    }

    @Override
    public final void setHeader(PointAttribute ctx)
    {
        if (ctx.getAttributeType() != 0)
            throw new IllegalArgumentException();
        if (ctx.getComponentCount() != 3)
            throw new IllegalArgumentException();
        this.header = ctx;
    }

    @Override
    public final void writeData(DataWriter buffer)
    {
        // Writes the count, then one bit per choice telling whether it equals the previous choice,
        // starting from true. For example, true,true,false is written as 1,1,0.
        buffer.writeInt32(this.orientations.size());
        RansBitWriter bitWriter = new RansBitWriter();
        boolean currBitValue = true;
        bitWriter.reset();
        for (int i = 0; i < this.orientations.size(); ++i)
        {
            boolean bit = this.orientations.get(i);
            bitWriter.encodeBit(bit == currBitValue);
            currBitValue = bit;
        }
        bitWriter.endEncoding(buffer);
        super.writeData(buffer);
    }

    @Override
    public final void readData(DataReader buffer) throws DataFormatException
    {
        // A negative count is rejected. The decoded list replaces any earlier one, and each 0 bit
        // flips the running value, which undoes writeData's encoding.
        int size = buffer.readInt32();
        if (size < 0)
            throw new DataFormatException();
        this.orientations.clear();
        this.orientations.addAll(java.util.Collections.nCopies(size, Boolean.FALSE));
        boolean currBitValue = true;
        RansBitDecoder decoder = new RansBitDecoder();
        decoder.startDecoding(buffer);
        for (int i = 0; i < size; i++)
        {
            if (!decoder.decodeBit())
                currBitValue = !currBitValue;
            this.orientations.set(i, currBitValue);
        }
        // The base scheme's data follows the orientation bits, in the same order as writeData.
        super.readData(buffer);
    }
}
