/*
 * Decodes one compressed geometry section: read takes the header, lets subclasses read their own
 * header and fill one attribute decoder per slot, then has every decoder read its entries into the
 * shared VertexTable. It then checks each vertex id the decoders report against the table's
 * attribute count and builds a reverse map from attribute id to decoder slot, which
 * getDecodedAttribute uses. Attribute data is decoded at the end only when decodeAfter is true.
 */
package com.aspose.threed;

import java.util.Arrays;

/**
 * The base 3D Compression section decoder.
 */
abstract class DracoPointCloudDecoder {

    private int geometryType;
    private int fileVersion;
    
    protected DataReader source;

    private DracoAttributesDecoder[] attributesDecoders = new DracoAttributesDecoder[0];
    DecodeSettings settings = new DecodeSettings();
    private int[] decoderOfAttribute;

    public final int getFileVersion() {
        return fileVersion;
    }

    protected DracoPointCloudDecoder(int geometryType) {
        this.geometryType = geometryType;
    }

    private VertexTable stream;

    public final VertexTable getStream() {
        return stream;
    }

    public final int getGeometryType() {
        return geometryType;
    }

    /**
     * Read the encoded buffers and decode the sections.
     */
    public void read(DracoHeader fileHeader, DataReader reader, VertexTable stream, boolean decodeAfter)
            throws DataFormatException {
        this.source = reader;
        this.stream = stream;
        this.fileVersion = fileHeader.version;
        // From version 13, a set bit 15 in the low 16 flag bits (e.g. flags 0x8000, not 0x7FFF)
        // means a TreeReader block comes first, and its ObjectIdMap is added to the stream's
        // channels.
        if (fileHeader.version >= 13 && ((fileHeader.flags & 0xffff) & ~0x7fff) == 0x8000) {
            TreeReader treeReader = new TreeReader();
            ObjectIdMap result = treeReader.read(this.source);
            this.stream.getChannels().add(result);
        }
        this.onBeforeRead();
        this.onReadHeader();
        boolean noPredictionScheme = decodeAfter;
        // The slot count is one unsigned byte, so 0 to 255 slots.
        for (int i = 0, sectionCount = 0xff & this.source.readByte(); i < sectionCount; i++) {
            this.readEntry(i);
        }
        // All decoders are bound first because readEntries reads the file version and the table
        // through this binding.
        for (DracoAttributesDecoder decoder : attributesDecoders) {
            decoder.init(this, stream);
        }
        for (DracoAttributesDecoder decoder : attributesDecoders) {
            decoder.readEntries(this.source);
        }
        int maxIndex = -1;
        for (int i = 0; i < this.attributesDecoders.length; i++) {
            int count = this.attributesDecoders[i].size();
            for (int j = 0; j < count; j++) {
                int index = this.attributesDecoders[i].getIndex(j);
                if (index < 0 || index >= this.stream.getAttributeCount())
                    throw new DataFormatException();
                maxIndex = Math.max(index, maxIndex);
            }
        }
        // Ids not used by any decoder map to slot 0, and a later slot wins for a repeated id; e.g.
        // ids {0,2} in slot 0 and {1} in slot 1 give [0,1,0].
        this.decoderOfAttribute = new int[maxIndex + 1];
        for (int i = 0; i < this.attributesDecoders.length; i++) {
            int count = this.attributesDecoders[i].size();
            for (int j = 0; j < count; j++) {
                int index = this.attributesDecoders[i].getIndex(j);
                this.decoderOfAttribute[index] = i;
            }
        }
        // decode the section data now if requested.
        if (noPredictionScheme) {
            for (DracoAttributesDecoder decoder : attributesDecoders) {
                decoder.read(source);
            }
        }
    }

    /**
     * Growing to index+1 leaves any skipped slots null.
     */
    public final void setAttributesDecoder(int index, DracoAttributesDecoder decoder) throws DataFormatException {
        if (index < 0)
            throw new DataFormatException();

        if (index >= this.attributesDecoders.length) {
            this.attributesDecoders = this.attributesDecoders == null ? new DracoAttributesDecoder[index + 1] : Arrays.copyOf(this.attributesDecoders, index + 1);
        }
        this.attributesDecoders[index] = decoder;
    }

    public final DracoAttributesDecoder[] getAttributesDecoders() {
        return attributesDecoders;
    }

    protected void onBeforeRead()
            throws DataFormatException {
    }

    protected void onReadHeader()
            throws DataFormatException {
    }

    protected abstract void readEntry(int index)
            throws DataFormatException;

    public final DataReader getSource() {
        return this.source;
    }

    public final void setSource(DataReader value) {
        this.source = value;
    }

    /**
     * Null for ids outside the table or the map; read must have run first to build the map.
     */
    public final PointAttribute getDecodedAttribute(int index)
    {
        if (index < 0 || index >= this.stream.getAttributeCount() || index >= this.decoderOfAttribute.length)
            return null;
        int decoderIndex = this.decoderOfAttribute[index];
        return this.attributesDecoders[decoderIndex].getAttribute(index);
    }
}
