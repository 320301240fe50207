/*
 * Represents sets of seven-bit character codes as a 128-bit mask held in four ints, with shared
 * constant sets for digits, letters and underscore. A set is built by allocating the mask and then
 * setting one bit per character; contains tests one bit, and union ORs two masks word by word.
 */
package com.aspose.threed;

final class CharSet
{
    public static final CharSet DIGITS = new CharSet("0123456789");

    static
    {
        new CharSet("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        new CharSet("abcdefghijklmnopqrstuvwxyz");
    }
    
    public static final CharSet ALPHA = new CharSet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");

    public static final CharSet UNDERSCORE = new CharSet("_");
    
    private int[] bits;

    private CharSet(String chars)
    {        
        allocate();
        addChars(chars);
    }

    /**
     * Builds an empty set, which union fills in word by word.
     */
    private CharSet()
    {
        allocate();
    }
	
    public final void addChars(String chars) 
    {
        for (int i = 0; i < chars.length(); i++)
        {
            // Only the low seven bits are kept, so 'A' (65) lands in word 65>>5 = 2 at bit 65&31 =
            // 1.
            int ascii = 0x7f & chars.charAt(i);
            // Each int holds 32 bits: shifting right by 5 picks the word.
            // The modulus 32 of x is the same as x&31.
            bits[ascii >> 5] |= 1 << (ascii & 31);
        }
    }

    
    public final boolean contains(char c) 
    {
        int ascii = 0x7f & c;
        // c & 31 equals ascii & 31 because the 0x7f mask leaves the low five bits unchanged.
        return (bits[ascii >> 5] & (1 << (c & 31))) != 0;
    }

    public static CharSet union(CharSet x, CharSet y) 
    {
        CharSet s = new CharSet();
        // Four words cover all 128 codes, so every member of either set is copied, and neither
        // input is changed.
        for (int i = 0; i < 4; i++)
        {
            s.bits[i] = x.bits[i] | y.bits[i];
        }
        return s;
    }

    private void allocate()
    {
        try
        {
            // 128 seven-bit character codes, 32 bits per int
            bits = new int[(1 << 7) / 32];
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
