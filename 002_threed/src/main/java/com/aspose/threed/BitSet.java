package com.aspose.threed;

/** 
 Represents BitSet
*/
final class BitSet
{
    private static int[] EMPTY_WORDS = new int[]{};
    /** 
     Array of integers with bits which are used internally with Bitset class
    */
    private int[] words;
    public final int[] getWords()
    {
        return this.words;
    }

    /** 
     Constructor for initialize BitSet class
     
     @param value Value for BitSet
    */
    public BitSet(long value)
    {
        initialize();
        // The low 32 bits go to words[0] and the high 32 bits to words[1]; for example 1L<<33 sets
        // bit 1 of words[1].
        this.words = new int[]{(int)value, (int)(value >>> 32)};
    }

    /** 
     Constructor for initialize BitSet class
     
     @param other Other BitSet object to copy from
    */
    public BitSet(BitSet other)
    {
        initialize();
        if (other.words.length != 0)
        {
            this.words = new int[other.words.length];
            System.arraycopy(other.words, 0, this.words, 0, this.words.length);
        }
    }

    /** 
     Constructor for initialize BitSet class
    */
    public BitSet()
    {
        initialize();
    }

    /** 
     Returns True if bit at index is 1 otherwise False
     
     @param index Bit index
     
     @return Returns boolean
    */
    public final boolean testBit(int index)
    {
        if (this.words.length == 0)
            return false;
        int wordIndex;
        // index >> 5 picks the 32-bit word and index & 31 the bit inside it; an index past the
        // array reads as false.
        if ((wordIndex = index >> 5) >= this.words.length)
            return false;
        if ((this.words[wordIndex] & 1 << (index & 31)) != 0)
            return true;
        return false;
    }

    public final boolean hasBit(int index)
    {
        return testBit(index);
    }

    /** 
     Set Bit at Index
     
     @param index Bit index
    */
    public final void setBit(int index)
    {
        int wordIndex = index >> 5;
        int requiredLength = wordIndex + 1;
        // Grows only when needed, to exactly wordIndex + 1 words; setting bit 40 needs 2 words.
        if (this.words.length < requiredLength)
            this.resize(requiredLength);
        this.words[wordIndex] |= 1 << (index & 31);
    }

    /** 
     Resizes Bitset array to required length
     
     @param length New length of Bitset array
    */
    public final void resize(int length)
    {
        if (length <= 0)
        {
            // Zero or negative lengths share the static empty array instead of allocating.
            this.words = EMPTY_WORDS;
            return;
        }
        int[] newWords = new int[length];
        if (this.words.length != 0)
        {
            // Shrinking drops the high words; growing leaves the new words zero.
            System.arraycopy(this.words, 0, newWords, 0, Math.min(newWords.length, this.words.length));
        }
        this.words = newWords;
    }

    public final void clearAll()
    {
        // The array keeps its length; only the bits are zeroed.
        if (this.words.length != 0)
        {
            for (int i = 0;i < this.words.length;i++)
            {
                this.words[i] = 0;
            }
        }
    }

    private void initialize()
    {
        try
        {
            this.words = EMPTY_WORDS;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
