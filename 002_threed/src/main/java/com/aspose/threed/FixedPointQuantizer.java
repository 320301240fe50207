/*
 * Maps fixed-point integers of the given bit width linearly back onto the float range from min to
 * max.
 */
package com.aspose.threed;

final class FixedPointQuantizer
{
    public int bits;
    private float min, maxValue, range;

    public FixedPointQuantizer(float min, float max, int bits)
    {
        this.min = min;
        this.bits = bits;
        this.maxValue = (1 << bits) - 1;
        this.range = max - min;
    }

    public final float[] dequantize(int[] values)
    {
        float[] result = new float[values.length];
        for (int i = 0; i < values.length; i++)
        {
            // With 8 bits, 0 gives min and 255 gives max.
            result[i] = ((float)values[i] / maxValue) * range + min;
        }
        return result;
    }
}
