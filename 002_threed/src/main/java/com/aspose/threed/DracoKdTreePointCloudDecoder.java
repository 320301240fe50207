/*
 * Point cloud decoder for geometry type 0 that reads a count into the stream and gives every
 * decoder slot a DeltaDecoder.
 */
package com.aspose.threed;

/**
 * A simple reader that creates a decoder for each entry.
 */
final class DracoKdTreePointCloudDecoder extends DracoPointCloudDecoder {

    public DracoKdTreePointCloudDecoder() {
        super(0);
    }

    @Override
    protected final void onReadHeader()
            throws DataFormatException {
        // A fixed int, read before the decoder count byte; negative values are rejected.
        int count = this.source.readInt();
        if (count < 0)
            throw new DataFormatException();
        this.getStream().setCount(count);
    }

    @Override
    protected final void readEntry(int index)
            throws DataFormatException {
        this.setAttributesDecoder(index, new DeltaDecoder());
    }
}
