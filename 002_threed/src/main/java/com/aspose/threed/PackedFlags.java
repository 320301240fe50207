/*
 * Splits one 64-bit word into named fields and eight small table slots.
 */
package com.aspose.threed;

final class PackedFlags
{
    public int type;
    public boolean flagA;
    public int mode;
    public boolean flagB;
    private byte[] table;
    public boolean flagC;

    /**
     * Bits 0-1 give type, bit 3 flagA, bits 4-5 mode, bit 6 flagB and bit 63 flagC; table slot k
     * takes the three bits starting at 8 + 4k. For example 0x1A01 gives type 1, table[0] 2 and
     * table[1] 1.
     */
    public static PackedFlags fromBits(long bits)
    {
        PackedFlags result = new PackedFlags();
        result.type = (int) (bits & 0x3);
        result.flagA = ((bits >>> 3) & 0x1) != 0;
        result.mode = (int) ((bits >>> 4) & 0x3);
        result.flagB = ((bits >>> 6) & 0x1) != 0;
        result.table[0] = (byte) ((bits >>> 8) & 0x7);
        result.table[1] = (byte) ((bits >>> 12) & 0x7);
        result.table[2] = (byte) ((bits >>> 16) & 0x7);
        result.table[3] = (byte) ((bits >>> 20) & 0x7);
        result.table[4] = (byte) ((bits >>> 24) & 0x7);
        result.table[5] = (byte) ((bits >>> 28) & 0x7);
        result.table[6] = (byte) ((bits >>> 32) & 0x7);
        result.table[7] = (byte) ((bits >>> 36) & 0x7);
        result.flagC = ((bits >>> 63) & 0x1) != 0;
        return result;
    }

    /**
     * Slots hold 0-7, so any non-zero slot counts as set; index must be 0-7 or the array access
     * throws.
     */
    public final boolean isSet(int index)
    {
        if ((0xff&this.table[index]) != 0)
        {
            return true;
        }
        return false;
    }

    public PackedFlags()
    {
        this.table = new byte[8];
    }
}
