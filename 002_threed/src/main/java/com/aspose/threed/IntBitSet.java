/*
 * Growable bit set stored as 32-bit int words, with bit i in word i >> 5 at position i & 31; index
 * 37, for example, lives in word 1, bit 5. Tests beyond the stored words report false, and set
 * grows the array just enough to hold the target word. The set starts as a shared zero-length
 * array.
 */
package com.aspose.threed;

final class IntBitSet
{
	private static int[] EMPTY_WORDS = new int[0];

	public final int[] getWords()
	{
		return words;
	}
	private int[] words;


	/**
	 * The low 32 bits go to word 0 and the high 32 bits to word 1, and >>> keeps the sign from
	 * filling the upper word.
	 */
	public IntBitSet(long bits)
	{
		this.initEmpty();
		this.words = new int[2];
		this.words[0] = (int)bits;
		this.words[1] = (int)(bits >>> 32);
	}
	public IntBitSet(IntBitSet bitset)
	{
		this.initEmpty();
		// A zero-length source keeps the shared empty array instead of allocating a new one.
		if (bitset.words.length != 0)
		{
			this.words = new int[bitset.words.length];
			System.arraycopy(bitset.words, 0, this.words, 0, this.words.length);
		}
	}
	public IntBitSet()
	{
		this.initEmpty();
	}
	public final boolean test(int index)
	{
		if (words.length == 0)
		{
			return false;
		}
		int element = index >> 5;
		if (element >= words.length)
		{
			return false;
		}
		if ((words[element] & (1 << (index & 0x1f))) != 0)
		{
			return true;
		}
		return false;
	}

	public final boolean isSet(int index)
	{
		return this.test(index);
	}

	public final void set(int index)
	{
		int element = index >> 5;
		int requiredCapacity = element + 1;
		if (this.words.length < requiredCapacity)
		{
			this.grow(requiredCapacity);
		}
		this.words[element] = this.words[element] | (1 << (index & 0x1f));
	}

	/**
	 * A size of zero or less drops all words. Otherwise the overlapping words are copied, so a
	 * size smaller than the current length truncates the set.
	 */
	public final void grow(int size)
	{
		if (size <= 0)
		{
			words = EMPTY_WORDS;
			return;
		}
		int[] newWords = new int[size];
		if (words.length != 0)
		{
			System.arraycopy(words, 0, newWords, 0, Math.min(newWords.length, words.length));
		}
		words = newWords;
	}

	/**
	 * Zeroes every word but keeps the array length.
	 */
	public final void clear()
	{
		if (words.length != 0)
		{
			for (int i = 0; i < words.length; i++)
			{
				words[i] = 0;
			}
		}
	}

	private void initEmpty()
	{
		try
		{
			this.words = EMPTY_WORDS;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
