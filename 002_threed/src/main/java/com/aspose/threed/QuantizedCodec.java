/*
 * Quantizes vector data to integers. Parameters come from fit or setParameters: a minimum per
 * component and one shared range. The encode methods store each component's offset from its
 * minimum, scaled, as a 4-byte int. save writes the parameters and process hands them to a
 * SettingsHolder.
 */
package com.aspose.threed;

final class QuantizedCodec extends ShapeProcessor {
    /**
     * A value of -1 means no parameters are set yet. fit only runs while it is -1, and save writes
     * nothing while it is -1.
     */
    public int bitCount;
    public float[] minValues;
    /**
     * The largest max-minus-min span over all components, so one scale serves every component.
     */
    public float range;
    public QuantizedCodec()
    {
        try {
            this.bitCount = -1;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    @Override
    public final void process(SettingsHolder settings) {
        // Settings receive the bit count, then each minimum in component order, then the range.
        settings.setIndex(this.bitCount);
        for (int i = 0; i < minValues.length; i++)
        {
            settings.setWeight(minValues[i]);
        }
        settings.setWeight(this.range);
    }

    public final void setParameters(int bitCount, float[] offsets, float range)
    {
        this.bitCount = bitCount;
        this.minValues = offsets.clone();
        this.range = range;
    }
    /**
     * Returns false and changes nothing once a bit count is set. Otherwise it scans every item of
     * the accessor.
     */
    public final boolean fit(Accessor accessor, int bitCount)
    {
        if (this.bitCount != -1)
        {
            return false;
        }

        this.bitCount = bitCount;

        int vectorLength = accessor.getComponentCount();
        range = 0f;

        minValues = new float[vectorLength];
        float[] maxValues = new float[vectorLength];
        float[] tmp = new float[vectorLength];

        // Element 0 seeds both the minimums and the maximums, so the scan starts at item 1.
        accessor.read(0, tmp);
        accessor.read(0, minValues);
        accessor.read(0, maxValues);

        for (int i = 1; i < accessor.getCount(); ++i)
        {
            accessor.read(i, tmp);
            for (int j = 0; j < vectorLength; ++j)
            {
                if (minValues[j] > tmp[j])
                    minValues[j] = tmp[j];
                if (maxValues[j] < tmp[j])
                    maxValues[j] = tmp[j];
            }
        }

        // For example, spans of 0..4 and 2..3 give a range of 4.
        for (int i = 0; i < vectorLength; ++i)
        {
            float deltaValue = maxValues[i] - minValues[i];
            if (deltaValue > range)
                range = deltaValue;
        }
        // When all values are nearly equal, range becomes 1 instead of about 0.
        if (ValueUtils.isNearZero(range))
        {
            range = 1f;
        }
        return true;
    }

    public final boolean save(BinaryDataWriter writer)
    {
        if (bitCount != -1)
        {
            writer.writeFloats(minValues);
            writer.writeFloat(range);
            // The stored layout is the minimums, then the range, then the bit count as one byte.
            writer.writeByte((byte) (bitCount));
            return true;
        }
        else
        {
            return false;
        }
    }

    public final Accessor encodeFirst(
            Accessor accessor,
            int vertexCount
    )
    {
        int vectorLength = accessor.getComponentCount();
        Accessor encodedData = this.copyWithOffset(vertexCount, vectorLength, 0, accessor,true);
        int byteOffset = encodedData.getByteOffset();
        // This is the largest value bitCount bits can hold, for example 1023 for 10 bits.
        int quantizedItemLimit = (1 << this.bitCount) - 1;
        Scale rangeScalar = new Scale(range, quantizedItemLimit);
        float[] tmp = new float[vectorLength];
        // Reads the first vertexCount items in order, so item i's encoding follows item i-1's.
        for (int i = 0; i < vertexCount; ++i)
        {
            accessor.read(accessor.resolveIndex(i), tmp);

            for (int j = 0; j < vectorLength; ++j)
            {
                float delta = tmp[j] - minValues[j];
                int value = rangeScalar.scaleRound(delta);
                // Component j of item i lands at the start offset plus 4*(i*vectorLength + j).
                encodedData.getBuffer().putInt(byteOffset, value);
                byteOffset += 4;
            }
        }
        return encodedData;
    }

    public final Accessor encodeIndexed(
            Accessor accessor,
            int[] channel,
            int byteOffset
    )
    {
        int vectorLength = accessor.getComponentCount();
        Accessor encodedData = this.copyWithOffset(channel.length, vectorLength, byteOffset, accessor,true);
        // The write position restarts at the copy's own byte offset. The argument only reaches
        // copyWithOffset.
        byteOffset = encodedData.getByteOffset();

        int quantizedItemLimit = (1 << this.bitCount) - 1;
        Scale rangeScalar = new Scale(range, quantizedItemLimit);

        float[] tmp = new float[vectorLength];
        for (int i = 0; i < channel.length; ++i)
        {
            // Channel entries are read as item indexes, so a repeated index is encoded again.
            accessor.read(accessor.resolveIndex(channel[i]), tmp);

            for (int j = 0; j < vectorLength; ++j)
            {
                float delta = tmp[j] - minValues[j];
                int value = rangeScalar.scaleRound(delta);
                encodedData.getBuffer().putInt(byteOffset, value);

                byteOffset += 4;
            }
        }
        return encodedData;
    }
}
