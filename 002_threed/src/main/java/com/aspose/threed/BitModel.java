/*
 * Decodes single bits from a range decoder with an adaptive probability that moves toward each bit
 * it decodes. decodeBit reads and updates the decoder's range, code, input stream and byte count,
 * so every call on a given decoder advances that decoder's state. The remaining members copy,
 * compare and hash the one probability field.
 */
package com.aspose.threed;

import java.io.IOException;
import java.io.Serializable;

final class BitModel implements Struct, Serializable {
    /**
     * Likelihood of a 0 bit on a scale of 2048; callers set it before decoding, since the
     * constructor leaves it at zero.
     */
    int probability;
    static final long serialVersionUID =            1860444943l;

    public final int decodeBit(RangeDecoder decoder) throws IOException {
        // The unsigned range is cut at range/2048*probability, e.g. range 0xFFFFFFFF and
        // probability 1024 give 2097151*1024 = 2147482624.
        int newBound = (int)((((long)decoder.range & 0xFFFFFFFFL) >>> 11) * ((long)this.probability));
        if ((((long)decoder.code & 0xFFFFFFFFL) < ((long)newBound & 0xFFFFFFFFL))) {
            decoder.range = newBound;
            // A 0 raises the probability by 1/32 of its distance to 2048, e.g. 1024 becomes 1056.
            this.probability += ((2048 - this.probability) >>> 5);
            // Once the range drops below 2^24, one input byte is shifted into code and range grows
            // by 8 bits, keeping both in step.
            if ((((long)decoder.range & 0xFFFFFFFFL) < 16777216)) {
                decoder.code = (decoder.code << 8) | (0xFF & (byte)decoder.inputStream.readByte()); 
                decoder.range <<= 8;
                ++decoder.bytesRead;
            }

            return 0;
        }
        else {
            decoder.range -= newBound;
            // Code is rebased onto the upper interval, and the probability then falls by 1/32,
            // e.g. 1024 becomes 992.
            decoder.code -= newBound;
            this.probability -= this.probability >>> 5;
            if ((((long)decoder.range & 0xFFFFFFFFL) < 16777216)) {
                decoder.code = (decoder.code << 8) | (0xFF & (byte)decoder.inputStream.readByte()); 
                decoder.range <<= 8;
                ++decoder.bytesRead;
            }

            return 1;
        }

    }

    public BitModel() {
    }

    private BitModel(BitModel rhs) {
        this.probability = rhs.probability;
    }

    @Override
    public final int hashCode() {
        HashBuilder hb = new HashBuilder();
        hb.append(this.probability);
        return hb.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BitModel))
            return false;

        BitModel another = (BitModel)obj;
        if (this.probability != another.probability) return false;

        return true;
    }

    @Override
    public final Object clone() {
        return new BitModel(this);
    }

    @Override
    public final void copyFrom(Object rhs) {
        BitModel typedRhs = (BitModel)rhs;
        if(typedRhs == null) return;
        this.probability = typedRhs.probability;

    }
}
