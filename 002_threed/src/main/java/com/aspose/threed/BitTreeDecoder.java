/*
 * Decodes fixed-width symbols from a range decoder by walking a binary tree of adaptive bit
 * probabilities. The instance method reads the most significant bit first through its own tree,
 * and the static method reads the least significant bit first through an array and base offset
 * that the caller supplies. Tree nodes are indexed from 1, and reset sets every used node to 1 <<
 * 10.
 */
package com.aspose.threed;

import java.io.IOException;
import java.io.Serializable;

final class BitTreeDecoder implements Struct, Serializable
{
	BitModel[] probs;
	int numBits;


	public BitTreeDecoder(int numBits)
	{
		this.numBits = numBits;
		// The array has 1 << numBits entries, and index 0 is never read because every walk starts
		// at node 1.
		this.probs = (BitModel[]) ArrayAllocators.bitModels.create(1 << numBits);
	}

	public final void reset()
	{
		for (int i = 1; (0xffffffffL & i) < (1 << this.numBits); ++i)
		{
			this.probs[i].probability = 1 << 10;
		}
	}

	public final int decode(RangeDecoder rangeDecoder)
		throws IOException
	{
		int m = 1;
		for (int i = this.numBits; i > 0; --i)
		{
			// Each bit is appended below the current node, so after numBits steps m lies in
			// [2^numBits, 2^(numBits+1)). For example, with 3 bits reading 1, 0, 1, m goes 1 → 3 →
			// 6 → 13, and 13 − 8 gives symbol 5.
			m = (m << 1) + this.probs[m].decodeBit(rangeDecoder);
		}
		return m - (1 << this.numBits);
	}

	public static int decodeReverse(BitModel[] probs, int startIndex, RangeDecoder rangeDecoder, int numBits)
		throws IOException
	{
		int m = 1;
		int symbol = 0;
		for (int bitIndex = 0; bitIndex < numBits; ++bitIndex)
		{
			// The tree position still advances high-first, but each bit is stored at its own
			// position in symbol. Bits read as 1, 1, 0 therefore give symbol 3.
			int bit = probs[startIndex + m].decodeBit(rangeDecoder);
			m <<= 1;
			m += bit;
			symbol |= (bit << bitIndex);
		}
		return symbol;
	}

    @Override
    public final boolean equals(Object _other) {
        if (!(_other instanceof BitTreeDecoder))
            return false;
        BitTreeDecoder other = (BitTreeDecoder)_other;
        if (!(FileExtensions.equal(this.probs, other.probs))) return false;
        if (this.numBits != other.numBits) return false;
        return true;
    }

    public BitTreeDecoder() {
    }

    private BitTreeDecoder(BitTreeDecoder that) {
        // Clone and copyFrom share the probs array instead of copying it, so decoding through one
        // instance changes the probabilities seen by the other.
        this.probs = that.probs;
        this.numBits = that.numBits;
    }

    @Override
    public final Object clone() {
        return new BitTreeDecoder(this);
    }

    @Override
    public final void copyFrom(Object _other) {
        BitTreeDecoder other = (BitTreeDecoder)_other;
        if (other == null) return;
        this.probs = other.probs;
        this.numBits = other.numBits;
    }

    @Override
    public final int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.probs);
        builder.append(this.numBits);
        return builder.hashCode();
    }

    static final long serialVersionUID = -1741375079L;
}
