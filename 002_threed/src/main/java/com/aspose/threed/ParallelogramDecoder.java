/*
 * Parallelogram prediction for two-component corner values, with the geometry and the orientation
 * stack handled by a ParallelogramPredictor working in integer arithmetic. decodeReverse walks the
 * corners from last to first, producing residuals and pushing one orientation per parallelogram
 * prediction. decodeForward walks from first to last, rebuilding values and popping orientations,
 * and throws DataFormatException when none remain. readData and writeData move the orientation
 * bits before the base scheme's data.
 */
package com.aspose.threed;

final class ParallelogramDecoder extends PredictionScheme
{

    private ParallelogramPredictor predictor;

    public ParallelogramDecoder(PointAttribute me, PredictorBase headerReader, CornerMeshData orientationDecoder)
    {
        super(me, headerReader, orientationDecoder);
        // The predictor shares the corner data given to the base scheme, so both read the same
        // corner table and vertex map.
        this.predictor = new ParallelogramPredictor(orientationDecoder);
    }

    @Override
    public final void setHeader(PointAttribute header) throws DataFormatException
    {
        // A null header, a non-zero attribute type, or a component count other than three is
        // rejected; the predictor reads 3D positions from this header.
        if (header == null || header.getAttributeType() != 0)
            throw new DataFormatException();
        if (header.getComponentCount() != 3)
            throw new DataFormatException();
        this.predictor.header = header;
    }

    @Override
    public final void decodeForward(OffsetIndex data, OffsetIndex target, int elementCount, int componentCount, int[] cornerToVertex) throws DataFormatException
    {
        // The corner map is set on each pass because the predictor reads it directly.
        predictor.cornerToVertex = cornerToVertex;
        this.reader.setLength(componentCount);
        for (int i = 0, j = this.meshData.corners.getSize(); i < j; i++)
        {
            int nextCorner = this.meshData.corners.elements[i];
            // false means a parallelogram prediction needed an orientation and the stack was
            // empty, so the input is treated as malformed.
            if (!predictor.predictCoord(false, nextCorner, target, i))
            {
                throw new DataFormatException();
            }

            int offset = i * componentCount;
            // predictor.result is reused on every call, so it must be consumed before the next
            // prediction.
            this.reader.reconstruct(OffsetIndex.wrap(predictor.result), 0, data, offset, target, offset);
        }
    }

    @Override
    public final void decodeReverse(OffsetIndex data, OffsetIndex target, int elementCount, int componentCount, int[] cornerToVertex)
    {
        predictor.cornerToVertex = cornerToVertex;
        this.reader.init(data, componentCount);
        for (int i = this.meshData.corners.getSize() - 1; i >= 0; --i)
        {
            int cornerId = this.meshData.corners.elements[i];
            // The return value is not checked here because encoding only pushes orientations and
            // never fails.
            predictor.predictCoord(true, cornerId, data, i);
            // write the new one to target
            int offset = i * componentCount;
            this.reader.computeResidual(data, offset, OffsetIndex.wrap(predictor.result), 0, target, offset, 0);
        }
    }

    @Override
    public final int getSourceFormat()
    {
        return 1;
    }

    @Override
    public final int getEncodingType()
    {
        return 5;
    }

    @Override
    public final int getFlags()
    {
        return 0;
    }

    @Override
    public final void readData(DataReader buffer) throws DataFormatException
    {
        int size = buffer.readInt32();
        if (size < 0)
            throw new DataFormatException();
        // resizeOrientations sets the stack count to size, so decodeForward pops from the last
        // decoded bit back to the first.
        predictor.resizeOrientations(size);
        boolean currBitValue = true;
        RansBitDecoder decoder = new RansBitDecoder();
        decoder.startDecoding(buffer);
        for (int i = 0; i < size; i++)
        {
            if (!decoder.decodeBit())
            {
                currBitValue = !currBitValue;
            }
            predictor.setOrientation(i, currBitValue);
        }
        super.readData(buffer);
    }

    @Override
    public final void writeData(DataWriter buffer)
    {
        int size = predictor.getOrientationCount();
        buffer.writeInt32(size);
        RansBitWriter bitWriter = new RansBitWriter();
        boolean currBitValue = true;
        bitWriter.reset();
        for (int i = 0; i < size; ++i)
        {
            boolean bit = predictor.getOrientation(i);
            // Each bit records whether this orientation matches the previous one, starting from
            // true, the same as readData's running value.
            bitWriter.encodeBit(bit == currBitValue);
            currBitValue = bit;
        }
        bitWriter.endEncoding(buffer);
        super.writeData(buffer);
    }

}
