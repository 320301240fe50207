/*
 * Decodes an LZMA stream into a SlidingWindow. setProperties reads the lc/lp/pb properties byte
 * and the optional dictionary size, sizes the literal and length tables, and resets every adaptive
 * probability and the four rep distances. decode then runs one loop: each pass uses an isMatch bit
 * to pick a literal or a match, and updates the state index and the rep distances. The
 * probabilities, state and reps stay in the fields between calls, so one chunk can be decoded over
 * several decode calls. setProperties must run before the first decode, since it sets posMask and
 * allocates the literal tables.
 */
package com.aspose.threed;

import java.io.IOException;
import java.io.Serializable;

final class LzmaDecoder
{
	/**
	 * Indexed by (state << 4) + posState: 12 states times 16 position slots gives the 192 entries.
	 */
	private BitModel[] isMatch;
	/**
	 * isRep and the three isRepG arrays are indexed by the state value alone, 0 to 11.
	 */
	private BitModel[] isRep;
	private BitModel[] isRepG0;
	private BitModel[] isRepG1;
	private BitModel[] isRepG2;
	private BitModel[] isRep0Long;
	/**
	 * Four 6-bit trees, chosen by min(len - 2, 3), that decode the position slot of a new match
	 * distance.
	 */
	private BitTreeDecoder[] posSlotDecoders;
	/**
	 * Models for the reverse-decoded extra distance bits of slots 4 to 13, addressed from the slot
	 * base in decode.
	 */
	private BitModel[] posDecoders;

	/**
	 * Decodes a match length offset. A choice bit of 0 gives a 3-bit low tree (0 to 7); otherwise
	 * choice2 selects the 3-bit mid tree (8 to 15) or the 8-bit high tree (16 to 271). Callers add
	 * 2.
	 */
	static final class LengthDecoder
	{
		private BitModel choice = new BitModel();
		private BitModel choice2 = new BitModel();
		private BitTreeDecoder[] lowCoder = (BitTreeDecoder[]) ArrayAllocators.bitTreeDecoders.create(16);
		private BitTreeDecoder[] midCoder = (BitTreeDecoder[]) ArrayAllocators.bitTreeDecoders.create(16);
		private BitTreeDecoder highCoder = new BitTreeDecoder(8);
		private int numPosStates = 0;

		/**
		 * Only allocates trees for position states above the current count, so earlier trees are
		 * kept and the arrays never shrink. The value must not exceed 16, the array size.
		 */
		public final void setNumPosStates(int __value)
		{
			for (int i = this.numPosStates; (0xffffffffL & i) < (0xffffffffL & __value); i++)
			{
				this.lowCoder[i] = new BitTreeDecoder(3);
				this.midCoder[i] = new BitTreeDecoder(3);
			}
			this.numPosStates = __value;
		}

		/**
		 * Only the first numPosStates low and mid trees are reset; slots that were never allocated
		 * are left alone.
		 */
		public final void reset()
		{
			this.choice.probability = 0x400;

			for (int i = 0; (0xffffffffL & i) < (0xffffffffL & this.numPosStates); i++)
			{
				this.lowCoder[i].reset();

				this.midCoder[i].reset();
			}

			this.choice2.probability = 0x400;
			this.highCoder.reset();
		}

		public final int decode(RangeDecoder __rangeDecoder, int __posState) throws IOException
		{
			if (this.choice.decodeBit(__rangeDecoder) == 0)
				return  this.lowCoder[__posState].decode(__rangeDecoder);

			// Example: choice 1, choice2 1, high tree 5 gives 8 + 8 + 5 = 21, and the caller turns
			// that into length 23.
			int __result = 8;
			if (this.choice2.decodeBit(__rangeDecoder) == 0)
				__result += this.midCoder[__posState].decode(__rangeDecoder);
			else
				__result += 8 + this.highCoder.decode(__rangeDecoder);

			return __result;
		}
	}

	/**
	 * coders holds 1 << (lc + lp) tables of 0x300 models each. Models 0 to 255 decode plain
	 * literals, and the two blocks at 0x100 and 0x200 are used while a literal follows the match
	 * byte.
	 */
	static final class LiteralCoder
	{
		ProbabilityTable[] coders;
		int literalPosBits;
		int literalPosMask;
		int literalContextBits;

		/**
		 * clone and copyFrom assign the probs reference, so a copy shares its model array with the
		 * source.
		 */
		static final class ProbabilityTable implements Struct, Serializable
		{
			BitModel[] probs;
			static final long serialVersionUID = 925292722;

			public ProbabilityTable()
			{
			}

			private ProbabilityTable(ProbabilityTable __copyValue)
			{
				this.probs = __copyValue.probs;
			}

			@Override
			public final int hashCode()
			{
				HashCodeBuilder __h = new HashCodeBuilder();
				__h.append(this.probs);
				return __h.hashCode();
			}

			@Override
			public final boolean equals(Object __o)
			{
				if (!(__o instanceof ProbabilityTable))
					return false;

				ProbabilityTable __other = (ProbabilityTable) __o;
				if (!FileExtensions.equal(this.probs, __other.probs))
					return false;

				return true;
			}

			@Override
			public final Object clone()
			{
				return new ProbabilityTable(this);
			}

			@Override
			public final void copyFrom(Object value)
			{
				ProbabilityTable __source = (ProbabilityTable) value;
				if (__source != null)
				{
					this.probs = __source.probs;
				}
			}
		}

		final int selectCoder(int __pos, byte __prevByte)
		{
			// Example with lp = 2 and lc = 3: pos 5 and prevByte 0xC5 give ((5 & 3) << 3) + (0xC5
			// >>> 5) = 8 + 6 = 14.
			return ((__pos & this.literalPosMask) << this.literalContextBits) + ((0xff & __prevByte) >>> (8 - this.literalContextBits));
		}
	}

	/**
	 * The constructor replaces this with a 4-bit tree, which decodes the low four bits of
	 * distances in slots 14 and above.
	 */
	private BitTreeDecoder alignDecoder = new BitTreeDecoder();
	private LengthDecoder lenDecoder;
	private LengthDecoder repLenDecoder;
	private LiteralCoder literalDecoder;
	/**
	 * The value runs from 0 to 11; below 7 the last decoded item was a literal, 7 and above a
	 * match or rep.
	 */
	private LzmaBase.StateIndex state = new LzmaBase.StateIndex();

	/**
	 * Stays -1 until setProperties sees at least five property bytes; then it is bytes 1 to 4 read
	 * little-endian.
	 */
	private int dictSize;
	/**
	 * (1 << pb) - 1, applied to the total output position to get posState.
	 */
	private int posMask;

	/**
	 * The four most recent match distances, newest in rep0. They are zero-based: decode reads the
	 * previous byte as byteAt(0).
	 */
	private int rep0;
	private int rep1;
	private int rep2;
	private int rep3;

	public LzmaDecoder()
	{
		// Any failure while allocating the model arrays is rethrown unchecked.
		try
		{
			new RangeDecoder();
			this.isMatch = (BitModel[]) ArrayAllocators.bitModels.create(192);
			this.isRep = (BitModel[]) ArrayAllocators.bitModels.create(12);
			this.isRepG0 = (BitModel[]) ArrayAllocators.bitModels.create(12);
			this.isRepG1 = (BitModel[]) ArrayAllocators.bitModels.create(12);
			this.isRepG2 = (BitModel[]) ArrayAllocators.bitModels.create(12);
			this.isRep0Long = (BitModel[]) ArrayAllocators.bitModels.create(192);
			this.posSlotDecoders = (BitTreeDecoder[]) ArrayAllocators.bitTreeDecoders.create(4);
			this.posDecoders = (BitModel[]) ArrayAllocators.bitModels.create(114);
			this.alignDecoder = new BitTreeDecoder(4);
			this.lenDecoder = new LengthDecoder();
			this.repLenDecoder = new LengthDecoder();
			this.literalDecoder = new LiteralCoder();
			this.state = new LzmaBase.StateIndex();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		this.dictSize = -1;
		for (int i = 0; i < 4; i++)
			this.posSlotDecoders[i] = new BitTreeDecoder(6);
	}

	public final boolean decode(int unpackSize, SlidingWindow outStream, RangeDecoder rangeDecoder) throws java.io.IOException, com.aspose.threed.DataFormatException
	{
		// Distances must stay below both the bytes written so far and this limit; taking the max
		// keeps the limit at least 1.
		int limit = Math.max(unpackSize, 1);
		outStream.repeatPending();
		// Stops when the window buffer is full, so the caller can drain it, or when the window
		// target is reached. The coder state is kept for the next call.
		while (outStream.writePos < outStream.windowSize && outStream.totalWritten < outStream.targetLength)
		{
			// posState is the low pb bits of the absolute output position, e.g. pb = 2 and
			// position 13 gives 1.
			int posState = (int)outStream.totalWritten & this.posMask;
			if (this.isMatch[(this.state.value << 4) + posState].decodeBit(rangeDecoder) == 0)
			{
				byte prevByte = outStream.byteAt(0);
				byte literal;
				// In state 7 and above the previous item was a match, so the literal is decoded
				// against the byte at the rep0 distance.
				if ((0xffffffffL & this.state.value) >= 7L)
				{
					// literal decoded with the byte at the last match distance as context
					byte matchByte = outStream.byteAt(this.rep0);
					LiteralCoder.ProbabilityTable coder = this.literalDecoder.coders[this.literalDecoder.selectCoder((int)outStream.totalWritten, prevByte)];
					int symbol = 1;
					do
					{
						// The next bit of the match byte, from the top down, chooses the 0x100 or
						// 0x200 model block while the decoded bits keep agreeing with it.
						int matchBit = ((0xff & matchByte) >>> 7) & 1;
						matchByte <<= 1;
						int bit = coder.probs[((matchBit + 1) << 8) + symbol].decodeBit(rangeDecoder);
						symbol = (symbol << 1) | bit;
						// At the first bit that differs, the rest of the byte is decoded with the
						// plain models.
						if (matchBit != bit)
						{
							while (symbol < 0x100)
								symbol = (symbol << 1) | coder.probs[symbol].decodeBit(rangeDecoder);
							break;
						}
					}
					while (symbol < 0x100);
					// symbol ends between 0x100 and 0x1FF; the cast drops the leading marker bit,
					// e.g. 0x141 becomes 0x41.
					literal = (byte)symbol;
				}
				else
				{
					LiteralCoder.ProbabilityTable coder = this.literalDecoder.coders[this.literalDecoder.selectCoder((int)outStream.totalWritten, prevByte)];
					int symbol = 1;
					do
					{
						symbol = (symbol << 1) | coder.probs[symbol].decodeBit(rangeDecoder);
					}
					while (symbol < 0x100);
					literal = (byte)symbol;
				}
				outStream.writeByte(literal);
				// Literal transition: states 0 to 3 go to 0, 4 to 9 drop by 3, and 10 to 11 drop
				// by 6, e.g. 7 becomes 4 and 11 becomes 5.
				if ((0xffffffffL & this.state.value) < 4L)
					this.state.value = 0;
				else if ((0xffffffffL & this.state.value) < 10L)
					this.state.value -= 3;
				else
					this.state.value -= 6;
			}
			else
			{
				int len;
				if (this.isRep[this.state.value].decodeBit(rangeDecoder) == 1)
				{
					if (this.isRepG0[this.state.value].decodeBit(rangeDecoder) == 0)
					{
						// A zero bit here is a one-byte repeat at rep0. continue skips the
						// distance check and copyMatch, since rep0 was checked when it was set.
						if (this.isRep0Long[(this.state.value << 4) + posState].decodeBit(rangeDecoder) == 0)
						{
							this.state.value = (0xffffffffL & this.state.value) < 7L ? 9 : 11;
							outStream.writeByte(outStream.byteAt(this.rep0));
							continue;
						}
					}
					else
					{
						// The chosen older distance moves to rep0 and the ones in front of it
						// shift back one place. For example, choosing rep2 leaves rep3 as it was.
						int distance;
						if (this.isRepG1[this.state.value].decodeBit(rangeDecoder) == 0)
						{
							distance = this.rep1;
						}
						else
						{
							if (this.isRepG2[this.state.value].decodeBit(rangeDecoder) == 0)
								distance = this.rep2;
							else
							{
								distance = this.rep3;
								this.rep3 = this.rep2;
							}

							this.rep2 = this.rep1;
						}

						this.rep1 = this.rep0;
						this.rep0 = distance;
					}

					// Rep lengths run from 2 to 273; the state becomes 8 after a literal state,
					// otherwise 11.
					len = this.repLenDecoder.decode(rangeDecoder, posState) + 2;
					this.state.value = (0xffffffffL & this.state.value) < 7L ? 8 : 11;
				}
				else
				{
					// A new match pushes the distance history back; rep0 is overwritten below.
					this.rep3 = this.rep2;
					this.rep2 = this.rep1;
					this.rep1 = this.rep0;
					len = 2 + this.lenDecoder.decode(rangeDecoder, posState);
					this.state.value = (0xffffffffL & this.state.value) < 7L ? 7 : 10;
					// Lengths 2, 3 and 4 each have their own slot tree, and longer lengths share
					// tree 3.
					int lenToPosState = len - 2;
					int posSlot = this.posSlotDecoders[(0xffffffffL & lenToPosState) < 4L ? lenToPosState : 3].decode(rangeDecoder);
					if ((0xffffffffL & posSlot) >= 4L)
					{
						// Slots 0 to 3 are the distance itself. From slot 4, numDirectBits = slot
						// / 2 - 1 and the base is (2 | low bit) << numDirectBits. Example: slot 9
						// gives 3 bits and base 24, so distances 24 to 31.
						int numDirectBits = (posSlot >>> 1) - 1;
						this.rep0 = ((2 | (posSlot & 1)) << numDirectBits);
						if ((0xffffffffL & posSlot) < 14L)
							this.rep0 += BitTreeDecoder.decodeReverse(this.posDecoders, this.rep0 - posSlot - 1, rangeDecoder, numDirectBits);
						else
						{
							// direct bits are read from the range coder without probability models
							int range = rangeDecoder.range;
							int code = rangeDecoder.code;
							int topBits = 0;
							// Decodes numDirectBits - 4 bits at a fixed even probability, using
							// local copies of range and code that are written back afterwards.
							for (int i = numDirectBits - 4; i > 0; i--)
							{
								range >>>= 1;
								// t is 1 when code - range is negative as a signed int; the bit is
								// then 0 and code is left unchanged.
								int t = (code - range) >>> 31;
								code -= range & (t - 1);
								topBits = (topBits << 1) | (1 - t);
								// When range drops below 2^24, one more input byte is shifted into
								// code and counted in bytesRead.
								if ((0xffffffffL & range) < 0x1000000L)
								{
									code = (code << 8) | (0xff & (byte)rangeDecoder.inputStream.readByte());
									range <<= 8;
									rangeDecoder.bytesRead += 1L;
								}
							}
							rangeDecoder.range = range;
							rangeDecoder.code = code;
							// The direct bits sit above the four align bits.
							this.rep0 = this.rep0 + (topBits << 4);

							// the low four bits are reverse-decoded by the align decoder
							int modelIndex = 1;
							int alignBits = 0;
							for (int bitIndex = 0; bitIndex < this.alignDecoder.numBits; bitIndex++)
							{
								int bit = this.alignDecoder.probs[modelIndex].decodeBit(rangeDecoder);
								modelIndex = (modelIndex << 1) + bit;
								// Reverse order: the i-th decoded bit goes to bit position i.
								alignBits |= bit << bitIndex;
							}
							this.rep0 = this.rep0 + alignBits;
						}
					}
					else
						this.rep0 = posSlot;
				}

				// The unsigned compare treats -1 as the largest value, so the all-ones end marker
				// always fails this check and is told apart from a distance that is out of range.
				if ((0xffffffffL & this.rep0) >= outStream.totalWritten || (0xffffffffL & this.rep0) >= limit)
				{
					if (this.rep0 == -1)
						return true;

					throw new DataFormatException();
				}

				outStream.copyMatch(this.rep0, len);
			}
		}

		// Returned when the window filled or reached its target without an end marker.
		return false;
	}

	public final void setProperties(byte[] properties) throws InvalidParameterException
	{
		// Byte 0 packs (pb * 5 + lp) * 9 + lc. Example: 0x5D = 93 gives lc = 3, remainder 10, lp =
		// 0 and pb = 2.
		int lc = (0xff & properties[0]) % 9;
		int remainder = (0xff & properties[0]) / 9;
		int lp = remainder % 5;
		int pb = remainder / 5;
		if (pb > 4)
			throw new InvalidParameterException();

		// A one-byte properties array keeps the existing dictionary size.
		if (properties.length >= 5)
		{
			this.dictSize = 0;
			for (int i = 0; i < 4; i++)
				this.dictSize += (0xff & properties[1 + i]) << (i << 3);
		}

		if (lp > 8)
			throw new InvalidParameterException();
		if (lc > 8)
			throw new InvalidParameterException();

		LiteralCoder coder = this.literalDecoder;
		// The literal tables are only reallocated when lc or lp change; otherwise the existing
		// arrays are reused and reset further down.
		if (coder.coders == null || coder.literalContextBits != lc || coder.literalPosBits != lp)
		{
			coder.literalPosBits = lp;
			coder.literalPosMask = (1 << lp) - 1;
			coder.literalContextBits = lc;
			// Example: lc = 3 and lp = 0 give 8 tables of 0x300 models.
			int numStates = 1 << (coder.literalContextBits + coder.literalPosBits);
			coder.coders = (LiteralCoder.ProbabilityTable[]) ArrayAllocators.probabilityTables.create(numStates);
			for (int i = 0; (0xffffffffL & i) < (0xffffffffL & numStates); i++)
			{
				coder.coders[i].probs = (BitModel[]) ArrayAllocators.bitModels.create(0x300);
			}
		}

		if (pb > 4)
			throw new InvalidParameterException();

		int numPosStates = 1 << pb;
		this.lenDecoder.setNumPosStates(numPosStates);
		this.repLenDecoder.setNumPosStates(numPosStates);
		this.posMask = numPosStates - 1;

		// Only posStates up to posMask are reset per state; higher slots are never indexed because
		// posState is masked with posMask.
		for (int i = 0; (0xffffffffL & i) < 12L; i++)
		{
			for (int j = 0; (0xffffffffL & j) <= (0xffffffffL & this.posMask); j++)
			{
				int ind = (i << 4) + j;
				this.isMatch[ind].probability = 0x400;
				this.isRep0Long[ind].probability = 0x400;
			}

			this.isRep[i].probability = 0x400;
			this.isRepG0[i].probability = 0x400;
			this.isRepG1[i].probability = 0x400;
			this.isRepG2[i].probability = 0x400;
		}

		{
			int numStates = 1 << (this.literalDecoder.literalContextBits + this.literalDecoder.literalPosBits);
			for (int i = 0; (0xffffffffL & i) < (0xffffffffL & numStates); i++)
			{
				LiteralCoder.ProbabilityTable table = this.literalDecoder.coders[i];
				for (int i1 = 0; i1 < 768; i1++)
					table.probs[i1].probability = 0x400;
			}
		}

		for (int i = 0; (0xffffffffL & i) < 4L; i++)
			this.posSlotDecoders[i].reset();

		for (int i = 0; (0xffffffffL & i) < 114L; i++)
			this.posDecoders[i].probability = 0x400;

		// Probabilities and rep distances are reset here, but the state index keeps its value.
		this.lenDecoder.reset();
		this.repLenDecoder.reset();
		this.alignDecoder.reset();
		this.rep0 = 0;
		this.rep1 = 0;
		this.rep2 = 0;
		this.rep3 = 0;
	}
}
