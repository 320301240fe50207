package com.aspose.threed;

import java.util.Comparator;

/**
 * A utility class for rANS symbol encoding. The input is a vector
 * of symbol probabilities (can be unnormalized) that are used to
 * precompute a probability table that is later used to encode symbols.
 * <p>
 * The constructor also encodes the symbol probabilities into a buffer
 * that can be later stored or added to an output buffer.
 * <p>
 * After the table is constructed, the symbols can be encoded by calling
 * {@link #beginStream}, {@link #encode} and {@link #finish} in this order.
 */
final class RansTableEncoder extends LzmaBase
{

	private RansEncoder rans_coder;
	private ProbRange[] symbols;
	private int symbolCount;
	private long expectedBits;
	private long headerPos; // The position where we want to write to data.
	/**
	 * The number of bits of precision used in the symbol representation,
	 * 12 will allocate total of 4096 slots.
	 */
	private int tableBits;
	/**
	 * The total number of slots (power of 2).
	 */
	private int tableSize;

	public RansTableEncoder(int ansPrecisionBits, long[] frequencies, DataWriter writer)
	{
		this.tableBits = LzmaBase.computeRansPrecision(ansPrecisionBits);
		this.tableSize = 1 << this.tableBits;
		this.rans_coder = new RansEncoder(this.tableBits);
		long totalFreq = 0;
		int maxValidSymbol = 0;
		for (int i = 0; i < frequencies.length; ++i)
		{
			totalFreq += frequencies[i];
			if (frequencies[i] > 0)
			{
				maxValidSymbol = i;
			}
		}
		this.symbolCount = maxValidSymbol + 1;
		this.symbols = new ProbRange[symbolCount];
		java.util.Arrays.setAll(symbols, k -> new ProbRange());
		// Compute probabilities by rounding the occurring floating point values.
		int total_rans_prob = 0;
		double totalFreqD = (double) totalFreq;
		double totalProbD = (double) tableSize;
		for (int i = 0; (0x0FFFFFFFFL & i) < (0x0FFFFFFFFL & this.symbolCount); i++)
		{
			int actual_prob = (int) (frequencies[i] / totalFreqD * totalProbD + 0.5);
			if (actual_prob == 0 && frequencies[i] > 0)
			{
				actual_prob = 1;
			}
			symbols[i].probability = actual_prob;
			total_rans_prob += actual_prob;
		}

		// Rescale probabilities so that the total is 1 << precision_bits.
		if (total_rans_prob != tableSize)
		{
			int[] indices = new int[symbolCount];
			for(int i =0;i< (0x0FFFFFFFFL & symbolCount);i++){
				indices[i]=i;
			}
			CoreUtils.sortInts(indices, new Comparator()
			{

				@Override
				public final int compare(Object o1, Object o2)
				{
					Integer i1 = (Integer) o1;
					Integer i2 = (Integer) o2;
					return (Long.compare(((0x0FFFFFFFFL & symbols[i1].probability)), (0x0FFFFFFFFL & symbols[i2].probability)));
				}
			});

			if (total_rans_prob < tableSize)
			{
				// Add the missing probability to the last symbol.
				this.symbols[indices[indices.length - 1]].probability += tableSize - total_rans_prob;
			}
			else
			{
				int needs_rescale = total_rans_prob - tableSize;
				// However, do not reduce the probability of any symbol we already rounded
				// to zero. So we need iterate over the symbols from the most frequent one
				// to the least frequent one and rebalance accordingly (this may require
				// multiple passes over the symbol probability table).
				// In essence we just want to take needs_rescale and distribute them
				// across all the symbols proportionally.

				while (needs_rescale > 0)
				{
					double ratio = tableSize / (double) (total_rans_prob);
					for (int i = this.symbolCount - 1; i > 0; --i)
					{
						int j = indices[i];
						if ((0x0FFFFFFFFL & symbols[j].probability) <= 1)
						{
							if (i == symbolCount - 1)
							{
								throw new RuntimeException("Failed to initialize RAns symbol encoder");
							}
							break;
						}
						int fix = (int) (Math.floor((ratio * symbols[j].probability)));
						fix = (symbols[j].probability - fix);
						if (fix == 0)
						{
							fix = (1);
						}
						if (fix >= symbols[j].probability)
						{
							fix = (symbols[j].probability - 1);
						}
						if (fix > needs_rescale)
						{
							fix = (needs_rescale);
						}
						symbols[j].probability -= (fix);
						total_rans_prob -= fix;
						needs_rescale -= fix;
						if (total_rans_prob == tableSize)
						{
							break;
						}
					}
				}

			}
		}

		// Compute prefix sums.
		int cum_prob = 0;
		for (int i = 0; (0x0FFFFFFFFL & i) < (0x0FFFFFFFFL & this.symbolCount); ++i)
		{
			symbols[i].cumulativeProbability = cum_prob;
			cum_prob += this.symbols[i].probability;
		}

		if ((0x0FFFFFFFFL & cum_prob) != tableSize)
		{
			throw new RuntimeException("Failed to initialize RAns symbol encoder");
		}

		// Estimate the number of bits needed to encode the symbols.
		double tableSizeInBits = 0;
		for (int i = 0; (0x0FFFFFFFFL & i) < (0x0FFFFFFFFL & symbolCount); i++)
		{
			if (symbols[i].probability == 0)
			{
				continue;
			}
			double probability = (double) symbols[i].probability / (double) (tableSize);
			tableSizeInBits += frequencies[i] * (Math.log(probability) / Math.log(2));
		}

		this.expectedBits = (long) Math.ceil(-tableSizeInBits);
		this.writeTable(writer);

	}

	private void writeTable(DataWriter dw)
	{
		DracoHeader.writeVarInt(this.symbolCount, dw);
		for (int i = 0; (0x0FFFFFFFFL & i) < (0x0FFFFFFFFL & symbolCount); ++i)
		{
			int prob = symbols[i].probability;
			int j = 0;
			if ((0x0FFFFFFFFL & prob) >= (0x0FFFFFFFFL & (1 << 6)))
			{
				++j;
				if ((0x0FFFFFFFFL & prob) >= (0x0FFFFFFFFL & (1 << 14)))
				{
					++j;
					if ((0x0FFFFFFFFL & prob) >= (0x0FFFFFFFFL & (1 << 22)))
					{
						++j;
					}
				}
			}
			if (prob == 0)
			{
				int offset = 0;
				for (; ((0x0FFFFFFFFL & offset) < (0x0FFFFFFFFL & ((1 << 6) - 1))); ++offset)
				{
					if ((0x0FFFFFFFFL & symbols[i + offset + 1].probability) > 0)
					{
						break;
					}
				}
				// Encode total of (offset + 1) zero probabilities.
				dw.writeByte((byte) ((offset << 2) | 3));
				i += offset;
			}
			else
			{
				dw.writeByte((byte) ((prob << 2) | (j & 3)));
				for (int b = 0; (0x0FFFFFFFFL & b) < (0x0FFFFFFFFL & j); ++b)
				{
					dw.writeByte((byte) (prob >>> (8 * (b + 1) - 2)));
				}
			}
		}
	}

	/**
	 * Should be called before any encode method is called.
	 * All encoded data is initially loaded to the buffer and can be later copied
	 * to the output buffer by calling {@link #finish}.
	 */
	public final void beginStream(DataWriter dw)
	{
		// Allocate worse case storage for the encoded values. If the buffer is
		// too small
		// the encoding is going to fail.

		// Alloc enough memory for the maximum number of encoded bits.
		long maxBits = 2 * this.expectedBits + 32;
		this.headerPos = dw.position();
		long bufferLength = (maxBits + 7) / 8;
		dw.reserve((int) this.headerPos + (int) bufferLength + 8);
		byte[] byteArrayWriteBuffer = dw.getBuffer();
		this.rans_coder.reset(new DracoBytePointer(byteArrayWriteBuffer, (int) this.headerPos));
	}

	/**
	 * Encode a single symbol using the provided probability table.
	 */
	public final void encode(int symbol)
	{
		this.rans_coder.encode(this.symbols[symbol]);
	}

	/**
	 * Called after all symbols are encoded into the internal buffer.
	 */
	public final void finish(DataWriter dw)
	{
		int startPos = (int) this.headerPos;
		long endPos = (this.rans_coder.finish());// size
		DataWriter sw = new DataWriter();
		DracoHeader.writeVarLong(endPos, sw);
		int sizeLen = sw.position();
		// Shift the encoded data to make room for its size.
		System.arraycopy(dw.getBuffer(),startPos,dw.getBuffer(),startPos + sizeLen,(int)endPos);
		System.arraycopy(sw.getBuffer(),0,dw.getBuffer(), startPos, sizeLen);
		dw.reserve((int) this.headerPos +(int)endPos+sizeLen);
	}
}
