/*
 * Builds a shared 512-entry table of integers once, when the class loads. Each instance also holds
 * an int value, which is copied, compared and hashed as a struct.
 */
package com.aspose.threed;

import java.io.Serializable;

final class BitTable implements Struct, Serializable {
    private int value;
    private static int[] LookupTable = new int[(1 << 9)];
    static final long serialVersionUID =            866743854l;

    static {
        int j,  index;
        for (j = 8; j >= 0; --j)
        {
            // Shift binds looser than subtraction, so b1 is 1<<(8-j) and each j fills the band
            // [b1, 2*b1).
            int b1 =  (1 << 9 - j - 1);
            int b2 = (1 << (9 - j));
            for (index = b1; ((long)index & 0xFFFFFFFFL) < ((long)b2 & 0xFFFFFFFFL); ++index)
                LookupTable[index] = ((j << 6)) + ((((b2 - index) << 6) >>> (9 - j - 1)));
        }

    }

    private BitTable(BitTable rhs) {
        this.value = rhs.value;
    }

    @Override
    public final int hashCode() {
        HashBuilder hb = new HashBuilder();
        hb.append(this.value);
        return hb.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BitTable))
            return false;

        BitTable another = (BitTable)obj;
        if (this.value != another.value) return false;

        return true;
    }

    public BitTable() {
    }

    @Override
    public final Object clone() {
        return new BitTable(this);
    }

    @Override
    public final void copyFrom(Object rhs) {
        BitTable typedRhs = (BitTable)rhs;
        if(typedRhs == null) return;
        this.value = typedRhs.value;

    }
}
