/*
 * Integer arithmetic for packing directions into two quantized coordinates. setBitCount sets the
 * mask, the largest value and the half range that every other method reads, so it has to be called
 * first. quantizeDirection scales a vector onto the surface |x|+|y|+|z| = halfRange, and clampPair
 * folds that point into a square whose side is maxValue.
 */
package com.aspose.threed;

/**
 * Holds the bit mask and ranges used for quantization.
 */
final class QuantizationRange {

    int bitCount = -1;
    private int mask = -1;
    private int maxValue = -1;
    private int halfRange = -1;

    public void setBitCount(int value)
    {
        if (value < 2 || value > 30)
            throw new IllegalArgumentException("Invalid quantization parameters");
        this.bitCount = value;
        // Example: 8 bits give mask 255, maxValue 254 and halfRange 127.
        this.mask = (1 << this.bitCount) - 1;
        this.maxValue = this.mask - 1;
        this.halfRange = this.maxValue / 2;
    }

    public boolean isWithinRange(int x, int y)
    {
        // True when the point lies inside or on the diamond |x|+|y| <= halfRange.
        return Math.abs(x) + Math.abs(y) <= this.halfRange;
    }

    public void reflectVector(Vector2i value)
    {
        int signX, signY;
        if (value.x >= 0 && value.y >= 0)
        {
            signX = 1;
            signY = 1;
        }
        else if (value.x <= 0 && value.y <= 0)
        {
            signX = -1;
            signY = -1;
        }
        else
        {
            signX = (value.x > 0) ? 1 : -1;
            signY = (value.y > 0) ? 1 : -1;

        }
        // The signs pick the quadrant, and zeros count with the first two cases. The steps below
        // reflect the point across that quadrant's diamond edge. With halfRange 127, (10, 20)
        // becomes (-107, -87), is swapped and negated to (87, 107), and then halves back to (107,
        // 117), which is its mirror in x+y = 127.
        int offsetX = signX * this.halfRange;
        int offsetY = signY * this.halfRange;
        value.x = 2 * value.x - offsetX;
        value.y = 2 * value.y - offsetY;
        if ((signX * signY) >= 0)
        {
            int temp = value.x;
            value.x = -value.y;
            value.y = -temp;
        }
        else
        {
            int temp = value.x;
            value.x = value.y;
            value.y = temp;
        }
        value.x = (value.x + offsetX) / 2;
        value.y = (value.y + offsetY) / 2;

    }

    public void reflectPair(int[] x, int[] y)
    {
        // Applies the same reflection as reflectVector to the single values held in x[0] and y[0].
        int signX, signY;
        if (x[0] >= 0 && y[0] >= 0)
        {
            signX = 1;
            signY = 1;
        }
        else if (x[0] <= 0 && y[0] <= 0)
        {
            signX = -1;
            signY = -1;
        }
        else
        {
            signX = (x[0] > 0) ? 1 : -1;
            signY = (y[0] > 0) ? 1 : -1;
        }
        int offsetX = signX * this.halfRange;
        int offsetY = signY * this.halfRange;
        x[0] = 2 * x[0] - offsetX;
        y[0] = 2 * y[0] - offsetY;
        if ((signX * signY) >= 0)
        {
            int temp = x[0];
            x[0] = -y[0];
            y[0] = -temp;
        }
        else
        {
            int temp = x[0];
            x[0] = y[0];
            y[0] = temp;
        }
        x[0] = (x[0] + offsetX) / 2;
        y[0] = (y[0] + offsetY) / 2;
    }


    public int wrapValue(int val)
    {
        // Moves a value outside plus or minus halfRange back by one mask; with mask 255, 200
        // becomes -55.
        if (val > this.halfRange)
            return val - mask;
        else if (val < -this.halfRange)
            return val + mask;
        return val;
    }

    public int wrapNegative(int val)
    {
        if (val < 0)
        {
            // With mask 255, -5 becomes 250.
            return val + mask;
        }
        return val;
    }

    public int getMask() {
        return mask;
    }

    public int getHalfRange() {
        return halfRange;
    }

    public void normalizeTriple(int[] values)
    {
        long signedSum = Math.abs(values[0]) + Math.abs(values[1]) + Math.abs(values[2]);
        // An all-zero triple becomes (halfRange, 0, 0).
        if (signedSum == 0)
        {
            values[0] = this.halfRange;
        }
        else
        {
            // Scales the first two values so that the three magnitudes sum to halfRange, then
            // gives the third value the remainder with its original sign. Example with halfRange
            // 127: (10, -20, 30) has sum 60 and becomes (21, -42, 64), because the divisions
            // truncate toward zero.
            values[0] = (int)((long) values[0] * this.halfRange / signedSum);
            values[1] = (int)((long) values[1] * this.halfRange / signedSum);
            if (values[2] >= 0)
            {
                values[2] = this.halfRange - Math.abs(values[0]) - Math.abs(values[1]);
            }
            else
            {
                values[2] = -(this.halfRange - Math.abs(values[0]) - Math.abs(values[1]));
            }
        }
    }

    public void clampPair(int[] ref, int[] x, int[] y)
    {
        // convert to diamond space
        if (ref[0] >= 0)
        {
            // With a non-negative first value, the centre of the square (halfRange, halfRange)
            // stands for (halfRange, 0, 0).
            x[0] = ref[1] + this.halfRange;
            y[0] = ref[2] + this.halfRange;
        }
        else
        {
            // With a negative first value, each coordinate comes from the other value's magnitude,
            // measured from 0 or from maxValue according to the sign.
            if (ref[1] < 0)
                x[0] = Math.abs(ref[2]);
            else
                x[0] = this.maxValue - Math.abs(ref[2]);

            if (ref[2] < 0)
                y[0] = Math.abs(ref[1]);
            else
                y[0] = this.maxValue - Math.abs(ref[1]);
        }
        // transfer to upper-right triangle.
        if ((x[0] == 0 && y[0] == 0) || (x[0] == 0 && y[0] == this.maxValue) || (x[0] == this.maxValue && y[0] == 0))
        {
            // The three corners other than (maxValue, maxValue) all become that corner.
            x[0] = this.maxValue;
            y[0] = this.maxValue;
        }
        else if (x[0] == 0 && y[0] > this.halfRange)
        {
            // Points on the square's border are mirrored about halfRange along that border; with
            // halfRange 127, x 0 and y 200 give y 54.
            y[0] = this.halfRange - (y[0] - this.halfRange);
        }
        else if (x[0] == this.maxValue && y[0] < this.halfRange)
        {
            y[0] = this.halfRange + (this.halfRange - y[0]);
        }
        else if (y[0] == this.maxValue && x[0] < this.halfRange)
        {
            x[0] = this.halfRange + (this.halfRange - x[0]);
        }
        else if (y[0] == 0 && x[0] > this.halfRange)
        {
            x[0] = this.halfRange - (x[0] - this.halfRange);
        }
    }

    public void quantizeDirection(FloatView v, int[] x, int[] y)
    {
        // normalize the input vector.
        double absAll = Math.abs(v.get(0)) + Math.abs(v.get(1)) + Math.abs(v.get(2));
        // Vectors whose L1 length is at most 1e-6 fall back to (1, 0, 0).
        double[] norm = new double[] {1, 0, 0};
        if (absAll > 1e-6)
        {
            absAll = 1.0 / absAll;
            norm[0] = v.get(0) * absAll;
            norm[1] = v.get(1) * absAll;
            norm[2] = v.get(2) * absAll;
        }
        int[] floorRef = new int[3];
        floorRef[0] = (int) (Math.floor(norm[0] * this.halfRange + 0.5));
        floorRef[1] = (int) (Math.floor(norm[1] * this.halfRange + 0.5));
        floorRef[2] = this.halfRange - Math.abs(floorRef[0]) - Math.abs(floorRef[1]);
        // Rounding can push |x|+|y| past halfRange, and the excess is then taken off the second
        // value toward zero. Example with halfRange 127: norm (0.5, 0.5, 0) rounds to 64 and 64,
        // leaving -1, so the second value becomes 63 and the third 0.
        if (floorRef[2] < 0)
        {
            // projected point is outside; toggle.
            if (floorRef[1] > 0)
                floorRef[1] += floorRef[2];
            else
                floorRef[1] -= floorRef[2];
            floorRef[2] = 0;
        }
        // The third value was computed as a magnitude, so the sign of z is restored here.
        if (norm[2] < 0)
        {
            // negative
            floorRef[2] = -floorRef[2];
        }
        clampPair(floorRef, x, y);

    }
}
