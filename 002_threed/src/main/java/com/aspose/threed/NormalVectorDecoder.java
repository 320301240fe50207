/*
 * Decodes a three-component float channel stored as two integers per point. A component count of 2
 * makes the base decoder read pairs, and writeOutput maps each pair back to a unit vector written
 * as floats. The bit depth is read before the residuals for versions below 20, and otherwise in
 * prepare. prepare also hands the output to a ByteCode of that depth. bitDepth stays -1 until it
 * is read.
 */
package com.aspose.threed;

/**
 * Decodes attribute values by restoring quantized vector from quadrant and center part
 */
final class NormalVectorDecoder extends TransformDecoder {
    private int bitDepth;

    /**
     * Two decoded values per point, although the target attribute has three components.
     */
    @Override
    protected final int getComponentCount() {
        return 2;
    }

    @Override
    public final void bind(DracoPointCloudDecoder c, int i) throws DataFormatException {
        super.bind(c, i);
        if (this.getAccessor().getComponentCount() != 3)
            throw new DataFormatException();
        if (this.getAccessor().getDataType() != 9)
            throw new DataFormatException();
    }

    @Override
    public final void decodeResiduals(int[] is, DataReader s) throws DataFormatException {
        if (this.owner.getFileVersion() < 20) {
            this.bitDepth = s.readByte() & 0xFF;
        }
        super.decodeResiduals(is, s);
    }

    @Override
    public final void prepare(DataReader s) throws DataFormatException {
        if (this.owner.getFileVersion() >= 20) {
            this.bitDepth = s.readByte() & 0xFF;
        }
        ByteCode b = new ByteCode(this.bitDepth);
        b.write(this.getOutput());
    }

    /**
     * Each pair is divided by b - 1, where b = 2^depth - 1. Example: depth 8 gives a divisor of
     * 254, so 127 becomes 0.5. Pairs inside the diamond where the sum is in [0.5, 1.5] and the
     * difference in [-0.5, 0.5] keep a positive z. Others are reflected into the diamond and get a
     * negative z. Example: s = t = 0.5 gives (z, x, y) = (1, 0, 0).
     */
    @Override
    protected final void writeOutput(int i) {
        float[] args = new float[3];
        int b = (1 << this.bitDepth) - 1;
        float b2 = b;
        int c = 4 * this.getAccessor().getComponentCount();
        int offset = 0;
        int i2 = 0;
        // Views two 4-byte values per point, i << 1 << 2 bytes in all.
        OffsetIndex invokeIndex = ByteSlice.ofRange(this.getOutput().getBuffer().getData(),
                0, i << 1 << 2).toLongs();
        for (int a = 0; a < i; a++) {
            int v = invokeIndex.getAt(offset++);
            int w = invokeIndex.getAt(offset++);

            float val_s = v / (b2 - 1.0f);
            float val_t = w / (b2 - 1.0f);

            float x = val_s;
            float y = val_t;
            float sum = x + y;
            float diff = x - y;
            float z;

            float scaledX, scaledY;
            float sign = 1.0f;

            // Points outside the central diamond are folded back into it.
            if (!(sum >= 0.5f) || !(sum <= 1.5f) || !(diff >= -0.5f) || !(diff <= 0.5f)) {
                sign = -1.0f;

                // Each branch reflects the point across the diamond edge it lies beyond, swapping
                // s and t. Example: s = 0.1, t = 0.2 has sum 0.3, giving x = 0.3 and y = 0.4.
                if (sum <= 0.5) {
                    x = 0.5f - val_t;
                    y = 0.5f - val_s;
                } else if (sum >= 1.5f) {
                    x = 1.5f - val_t;
                    y = 1.5f - val_s;
                } else if (diff <= -0.5f) {
                    x = val_t - 0.5f;
                    y = val_s + 0.5f;
                } else {
                    x = val_t + 0.5f;
                    y = val_s - 0.5f;
                }

                sum = x + y;
                diff = x - y;
            }

            scaledX = x * 2.0f - 1.0f;
            scaledY = y * 2.0f - 1.0f;
            // z is the distance to the nearest diamond edge, scaled so the center gives 1 and the
            // edges give 0.
            z = Math.min(Math.min(sum * 2.0f - 1.0f, 3.0f - sum * 2.0f),
                    Math.min(diff * 2.0f + 1.0f, 1.0f - diff * 2.0f)) * sign;

            float length_squared = z * z + scaledX * scaledX + scaledY * scaledY;
            // A near-zero length stores a zero vector instead of dividing by it.
            if (length_squared < 1e-06) {
                args[0] = 0f;
                args[1] = 0f;
                args[2] = 0f;
            } else {
                float d = 1.0f / (float) Math.sqrt(length_squared);
                args[0] = z * d;
                args[1] = scaledX * d;
                args[2] = scaledY * d;
            }

            // z is written first. The byte offset advances by 4 times the component count, 12 for
            // three components.
            this.getAccessor().getBuffer().writeFloats(i2, args);
            i2 += c;
        }
    }

    /**
     * Transform type 2 uses PairMixer, type 3 uses QuadrantTransform, and any other type returns
     * null, meaning no prediction.
     */
    @Override
    protected final FilterDecoder createPredictor(int p, int t) {
        if (t == 2)
            return FilterDecoder.createFromDictionary((BlockDecoderBase) this.getOwner(), p,
                    this.getIndex(), new PairMixer());
        else if (t == 3)
            return FilterDecoder.createFromDictionary(this.getOwner(), p, this.getIndex(),
                    new QuadrantTransform());
        return null;
    }

    public NormalVectorDecoder() {
        try {
            this.bitDepth = -1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
