package com.aspose.threed;

/** A read-only view of the first count values of a long array. */
final class LongList {
    private final long[] values;
    private final int count;

    LongList(long[] values, int count) {
        this.values = values;
        this.count = count;
    }

    public int size() {
        return count;
    }

    public long get(int index) {
        if (index < 0 || index >= count)
            throw new IndexOutOfBoundsException();
        return values[index];
    }
}
