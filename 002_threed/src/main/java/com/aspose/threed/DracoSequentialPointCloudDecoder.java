/*
 * Decodes a sequential point cloud header: it reads a non-negative point count into the stream,
 * then gives each attribute a sequential decoder whose table is sized by that count.
 */
package com.aspose.threed;

final class DracoSequentialPointCloudDecoder extends DracoPointCloudDecoder {

    public DracoSequentialPointCloudDecoder() {
        super(0);
    }

    @Override
    protected final void onReadHeader() throws DataFormatException {
        int count = this.source.readInt();
        if (count < 0)
            throw new DataFormatException();
        this.getStream().setCount(count);
    }

    @Override
    protected final void readEntry(int index) throws DataFormatException {
        this.setAttributesDecoder(index, new SequentialAttributesDecoder(new FixedSizeTable(this.getStream().getCount())));
    }
}
