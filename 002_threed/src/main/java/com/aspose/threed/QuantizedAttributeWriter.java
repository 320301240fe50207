/*
 * Encodes a point attribute as quantized integers for a Draco point cloud encoder. bind checks the
 * channel and has the quantizer compute its range. prepare writes the quantizer header, and
 * fillChannel replaces output with the quantized values, so bind must run before the other two.
 */
package com.aspose.threed;

final class QuantizedAttributeWriter extends IntegerAttributeWriter
{
    @Override
    public final int getSize()
    {
        return 2;
    }

    private QuantizedAttribute quantizer;

    @Override
    public final void bind(DracoPointCloudEncoder output, int channelId) throws DataFormatException
    {
        super.bind(output, channelId);
        PointAttribute attribute = output.getScene().getAttribute(channelId);
        // Only data type 9 (float) is accepted. Any other type fails binding with
        // DataFormatException.
        if (attribute.getDataType() != 9)
        {
            throw new DataFormatException();
        }
        int count = output.getInput().getQuantizationBits(attribute);
        // A bit count of zero or less fails binding with DataFormatException.
        if (count <= 0)
        {
            throw new DataFormatException();
        }
        this.quantizer.computeRange(attribute, count);
    }

    @Override
    public final void prepare(DataWriter output) throws DataFormatException
    {
        this.quantizer.writeHeader(output);
    }

    @Override
    protected final void fillChannel(int[] idx, int count)
    {
        PointAttribute unQuantized = this.accessor;
        // The value count is taken from idx.length.
        PointAttribute attribute = this.quantizer.createOutputAttribute(unQuantized, idx.length);
        this.quantizer.encodeValues(unQuantized, idx.length, attribute, idx);
        this.output = attribute;
    }

    public QuantizedAttributeWriter()
    {
        try
        {
            // Any failure while constructing the quantizer is rethrown unchecked as
            // RuntimeException.
            this.quantizer = new QuantizedAttribute();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }


}
