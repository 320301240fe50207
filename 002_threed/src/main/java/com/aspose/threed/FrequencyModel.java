/*
 * Keeps adaptive occurrence counts for integer symbols and answers cumulative-count queries.
 * counts holds each symbol's count, and blockSums[b] holds the total of all counts for symbols 4b
 * and above, so blockSums[0] is the grand total. update bumps one symbol, growing the tables on
 * demand and halving every count once the total reaches the limit. getCumulative and getTotal read
 * the sums, and findSymbol inverts getCumulative. Counts are read as unsigned 16-bit values.
 */
package com.aspose.threed;

import java.util.Arrays;

final class FrequencyModel {

    /**
     * Number of symbol slots in use; both arrays carry extra entries past it.
     */
    private int size = 100;
    private int limit;
    private short[] counts = new short[size + 8];
    private short[] blockSums = new short[(size >>> 2) + 9];


    public FrequencyModel(int maxTotal) {
        Arrays.fill(this.counts, 0, size, (short) 0);
        Arrays.fill(this.blockSums, 0, (size >>> 2) + 1, (short) 0);
        // Symbol 0 starts with count 1, so the total starts at 1.
        this.counts[0] = (short) 1;
        this.blockSums[0] = (short) 1;
        this.limit = maxTotal;
    }


    public final int getCount(int symbol) {
        int count = 0;
        if (this.counts != null && (0xFFFFFFFFL & symbol) < (0xFFFFFFFFL & size)) {
            count = (0xFFFF & this.counts[symbol]);
        }
        return count;
    }


    /**
     * Sum of the counts of all symbols below symbol. The total minus blockSums of the symbol's
     * block gives everything before that block, then the loop adds the earlier symbols inside the
     * block. With counts[0]=1 and counts[5]=1, the total is 2 and blockSums[1]=1; symbol 6 gives
     * 2-1=1, plus counts[4]+counts[5]=1, so 2. A symbol past size gives the total.
     */
    public final int getCumulative(int symbol) {
        int sum = 1;
        if (this.blockSums != null && this.counts != null) {
            if ((0xFFFFFFFFL & symbol) <= (0xFFFFFFFFL & size)) {
                int rem = (0xFFFF & this.blockSums[symbol >>> 2]);
                sum = (0xFFFF & this.blockSums[0]) - rem;
                for (int q = symbol & ~3; q < symbol; q++) {
                    sum += (0xFFFF & this.counts[q]);
                }
            } else {
                sum = (0xFFFF & this.blockSums[0]);
            }
        }
        return sum;
    }


    public final int getTotal() {
        int total = 1;
        if (this.blockSums != null) {
            total = (0xFFFF & this.blockSums[0]);
        }
        return total;
    }


    /**
     * Returns the largest symbol whose cumulative count is at most value, which is the symbol
     * whose range covers value. A value at or past the total, or a negative value, gives 0. With
     * counts[0]=1 and counts[5]=1, value 0 gives 0 and value 1 gives 5.
     */
    public final int findSymbol(int value) {
        int index = 0;
        if (this.blockSums != null) {
            int v = (0xFFFF & this.blockSums[0]);
            if ((0xFFFFFFFFL & value) < v) {

                int low = 0;
                int high = size >>> 2;

                short[] tmp_blockSums = this.blockSums;
                // Coarse pass over blocks, probing a quarter of the way up. If value is at or
                // above the total minus blockSums[mid], value lies at or beyond block mid.
                while (high - low > 4) {

                    int mid = (low + low + low + high) >>> 2;
                    if (value >= v - (0xFFFF & tmp_blockSums[mid])) {
                        low = mid;
                    } else
                        high = mid;

                }
                // Block bounds become symbol bounds. Bisection on getCumulative then narrows them,
                // and the final scan picks the last symbol whose cumulative count is not past
                // value.
                low = low << 2;
                high = high << 2;
                high += 3;
                while (high - low > 4) {

                    int mid = (low + high) / 2;
                    if (value >= this.getCumulative(mid)) {
                        low = mid;
                    } else
                        high = mid;

                }
                for (int i = low; i <= high; i++) {

                    if (value >= this.getCumulative(i)) {
                        index = i;
                    } else
                        break;

                }
            }
        }
        return index;
    }


    public final void update(int symbol) throws Exception {

        try {
            // Symbols above 65535 are ignored, and so are negatives, since they are read unsigned.
            if ((0xFFFFFFFFL & symbol) <= 65535) {

                // Rescale: halve each count, rebuild each block's own total, then add the totals
                // from the top block down to restore suffix sums. Finally, add 1 to symbol 0 and
                // to the total.
                if (this.counts != null && this.blockSums != null && (0xFFFF & this.blockSums[0]) >= limit) {

                    java.util.Arrays.fill(this.blockSums, 0, (size >>> 2) + 1, (short) 0);

                    for (int i = size; i > 0; i--) {

                        this.counts[i - 1] = (short) (((int) (this.counts[i - 1])) >> 1);
                        this.blockSums[(i - 1) / 4] += this.counts[i - 1];
                    }
                    int i = size >>> 2;
                    while (i > 0) {
                        this.blockSums[i - 1] += this.blockSums[i];
                        i--;
                    }
                    this.counts[0] += (short) 1;
                    this.blockSums[0] += (short) 1;
                }

                // Growing sets size to symbol+100 and copies the old arrays; the new entries are
                // zero, so existing sums stay valid.
                if (symbol >= size) {

                    short[] tmp1 = this.counts;
                    short[] tmp2 = this.blockSums;
                    size = symbol + 100;
                    this.counts = new short[size + 8];
                    this.blockSums = new short[(this.size >>> 2) + 9];
                    if (this.counts != null && this.blockSums != null) {

                        java.util.Arrays.fill(this.counts, 0, this.size, (short) 0);
                        java.util.Arrays.fill(this.blockSums, 0, (size >>> 2) + 1, (short) 0);
                        if (tmp1 != null && tmp2 != null) {

                            System.arraycopy((Object) tmp1, 0, (Object) this.counts, 0, tmp1.length);
                            System.arraycopy((Object) tmp2, 0, (Object) this.blockSums, 0, tmp2.length);
                        }
                    }
                }

                if (this.counts != null && this.blockSums != null) {

                    this.counts[symbol] += (short) 1;
                    // Every block up to the symbol's own gains 1, so blockSums[b] stays the sum
                    // over symbols 4b and above.
                    for (int i = 0; i <= (symbol >>> 2); i++) {
                        this.blockSums[i] += (short) 1;
                    }
                } else
                    throw new OutOfMemoryError();
            }
        } catch (Exception tmpException) {
            throw tmpException;
        }
    }
}
