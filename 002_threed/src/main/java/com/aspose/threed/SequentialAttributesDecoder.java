/*
 * Builds one reader per attribute in readEntries, which must run first because readTable,
 * readExtra and finish all loop over those readers. readTable fetches the shared value array that
 * finish later passes to each reader. getAttribute maps an attribute index to its reader's output.
 */
package com.aspose.threed;

/**
 * Reads the attribute channels of a vertex block, the counterpart of SequentialAttributesEncoder: after the
 * entries one byte per channel names its reader (0 plain values, 1 integers, 2 quantized floats,
 * 3 normals).
 */
final class SequentialAttributesDecoder extends DracoAttributesDecoder {
    private final ReadableBuffer source;
    private AttributeReader[] channels;
    private int[] values;

    public SequentialAttributesDecoder(ReadableBuffer source) {
        this.source = source;
    }

    @Override
    public final void readEntries(DataReader s) throws DataFormatException {
        // The base class reads the entries first, so size() and getIndex(i) describe this block
        // before the reader bytes are read.
        super.readEntries(s);
        this.channels = new AttributeReader[this.size()];
        for (int i = 0; i < this.size(); i++) {
            // Unsigned reader byte; 4 or more throws, and the readers already built stay bound.
            switch (s.readByte() & 0xFF) {
                case 0:
                    this.channels[i] = new AttributeReader();
                    break;
                case 1:
                    this.channels[i] = new TransformDecoder();
                    break;
                case 2:
                    this.channels[i] = new QuantizedFloatDecoder();
                    break;
                case 3:
                    this.channels[i] = new NormalVectorDecoder();
                    break;
                default:
                    throw new DataFormatException();
            }
            // Ties the reader to the decoder and to the attribute id of entry i.
            this.channels[i].bind(this.getDecoder(), this.getIndex(i));
        }
    }

    @Override
    protected final void readTable(DataReader s) throws DataFormatException {
        // The array is kept in the field because finish passes it to each reader again.
        this.values = this.source.getData();
        for (AttributeReader channel : this.channels)
            channel.read(this.values, s);
    }

    @Override
    protected final void readExtra(DataReader s) throws DataFormatException {
        for (AttributeReader channel : this.channels)
            channel.prepare(s);
    }

    @Override
    protected final void finish() throws DataFormatException {
        for (AttributeReader channel : this.channels) {
            channel.prepareIndices(this.values);
            // Each point takes the value its traversal entry decoded, in the stored values too.
            this.source.setValue(channel.getAccessor());
            // When a reader's output differs from its accessor, both are stored in the source.
            if (channel.getOutput() != channel.getAccessor())
                this.source.setValue(channel.getOutput());
        }
    }

    @Override
    public final PointAttribute getAttribute(int index) {
        int position = this.lookupIndex(index);
        // A negative position means the index is not in this block, so the result is null.
        return position < 0 ? null : this.channels[position].getOutput();
    }
}
