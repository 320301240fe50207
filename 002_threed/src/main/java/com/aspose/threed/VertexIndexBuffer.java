/*
 * Keeps a growable list of int pairs packed into longs, the first pack argument in the upper 32
 * bits and the second in the lower 32. Pairs are added, sorted and deduplicated, read or rewritten
 * by half, and compacted in step with vertex, weight and index arrays so entry i of each still
 * describes the same element after bad elements are removed.
 */
package com.aspose.threed;

import java.util.Arrays;

final class VertexIndexBuffer {
    private long[] packed;
    private int count;
    /**
     * Covers the whole backing array, passed without copying, so slots beyond size() are included.
     */
    public final LongSlice view() {
        long[] values = this.packed;
        long[] clone = values;
        int offset = 0;

        clone = values;
        offset = 0;
        return new LongSlice.ArrayLongSlice(clone, offset, clone.length);
    }

    public final int size() {
        return this.count;
    }

    /** The packed pairs in use, without copying them. */
    public final LongList keys() {
        return new LongList(this.packed, this.count);
    }

    public VertexIndexBuffer() {
        this.packed = new long[10];
    }

    /**
     * Every slot counts as in use from the start, each holding the pair (0, 0).
     */
    public VertexIndexBuffer(int initialSize) {
        this.packed = new long[initialSize];
        this.count = initialSize;
    }
    public final void add(int vi, int ci) {
        // Grows by doubling, to at least one slot when capacity is zero.
        if (this.count + 1 > this.packed.length) this.packed = this.packed == null ? new long[this.packed.length << 1] : java.util.Arrays.copyOf(this.packed, Math.max(1, this.packed.length << 1));
        // vi goes into the upper half and ci into the lower.
        this.packed[this.count++] = pack(vi, ci);
    }
    public final void sortUnique() {
        if (this.count <= 1) return;
        this.sort();
        // Sorts, then keeps the first value of each run of equals in an array of exactly the old
        // count; e.g. [5, 3, 5, 3, 7] becomes [3, 5, 7] with count 3.
        long[] out = new long[this.count];
        int outIdx = 1;
        out[0] = this.packed[0];
        long prev = this.packed[0];

        for (int i = 0; i < this.count; i++) {
            long current = this.packed[i];
            if (current != prev) {
                prev = current;
                out[(outIdx++)] = prev;
            }
        }

        this.packed = out;
        this.count = outIdx;
    }
    public final void compactVector4(TemplateList<FVector4> vertices, int[][] controlPointIndices) {
        // One mask filters all three arrays, so controlPointIndices[0] and packed must have at
        // least vertices.size() entries aligned with the vertices; an infinite x is dropped too,
        // and e.g. x values 1, NaN, 2 keep entries 0 and 2 with newCount 2.
        boolean[] dropped = new boolean[vertices.size()];
        int newCount = 0;
        for (int i = 0; i < vertices.size(); i++) {
            // dropped marks entries whose x is not a number (no crossing). Only entries with dropped false are copied out,
            // and newCount counts those.
            dropped[i] = !Float.isFinite(((FVector4) vertices.elements[i]).x);
            if (!dropped[i]) newCount++;
        }
        vertices.elements = ArrayFactory.fVector4Factory.wrap(compactArray(StructArrays.objectArrayFactory, vertices.elements, newCount, dropped));
        vertices.size = newCount;
        // Element 0 of the int[][] is replaced, handing the caller the new array.
        controlPointIndices[0] = compactInts(controlPointIndices[0], newCount, dropped);
        this.packed = compactLongs(this.packed, newCount, dropped);
        this.count = newCount;
    }
    public final void compactFloats(float[][] weights, int[][] controlPointIndices) {
        // The mask size comes from weights[0], so the indices and packed pairs must have at least
        // that many entries.
        boolean[] dropped = new boolean[weights[0].length];
        int newCount = 0;
        for (int i = 0; i < weights[0].length; i++) {
            // As with vertices, only finite weights are copied, together with their matching
            // indices and entries.
            dropped[i] = !Float.isFinite(weights[0][i]);
            if (!dropped[i]) newCount++;
        }
        float[] source = weights[0];
        float[] result = new float[newCount];
        int j = 0;
        for (int k = 0; k < dropped.length; k++) {
            if (!dropped[k]) result[j++] = source[k];
        }
        weights[0] = result;
        controlPointIndices[0] = compactInts(controlPointIndices[0], newCount, dropped);
        this.packed = compactLongs(this.packed, newCount, dropped);
        this.count = newCount;
    }
    /**
     * Copies input[j] wherever dropped[j] is false. input must be at least dropped.length long.
     */
    private static int[] compactInts(int[] input, int outCount, boolean[] dropped) {
        int[] result = new int[outCount];
        int i = 0;
        for (int j = 0; j < dropped.length; j++) {
            if (!dropped[j]) result[i++] = input[j];
        }
        return result;
    }
    /**
     * Same filter as compactInts for packed pairs; outCount must equal the number of false
     * entries, or the copy overruns or leaves trailing zeros.
     */
    private static long[] compactLongs(long[] input, int outCount, boolean[] dropped) {
        long[] result = new long[outCount];
        int i = 0;
        for (int j = 0; j < dropped.length; j++) {
            if (!dropped[j]) result[i++] = input[j];
        }
        return result;
    }
    private static <T extends Object> T[] compactArray(ArrayFactory<T> allocator, T[] input, int outCount, boolean[] dropped) {
        T[] result = allocator.newArray(outCount);
        int i = 0;
        for (int j = 0; j < dropped.length; j++) {
            if (!dropped[j]) result[i++] = input[j];
        }
        return result;
    }
    final void sort() {
        // Only the first count slots are sorted; as signed longs, pairs order by the upper half as
        // a signed int, then by the lower half as unsigned.
        Arrays.sort(this.packed, 0, 0 + this.count);
    }
    /**
     * high true returns the lower 32 bits, the second pack argument, and high false the upper 32;
     * setPart and extractColumn use the same choice.
     */
    final int getPart(int i, boolean high) {
        long p = this.packed[i];
        if (high) return (int)p;
        return (int)(p >> 32);
    }
    final void setPair(int i, int ctrl, int vi) {
        this.packed[i] = pack(ctrl, vi);
    }
    final void setPart(int i, boolean high, int bits) {
        long p = this.packed[i];
        if (high) this.packed[i] = pack((int)(p >> 32), bits);
        else this.packed[i] = pack(bits, (int)p);
    }
    static long pack(int a, int b) {
        // The mask keeps a negative b from filling the upper half with sign bits; e.g. pack(1, -1)
        // is 0x1FFFFFFFF.
        return (long)a << 32 | (b & 0xFFFFFFFFL);
    }
    final void clear() {
        // Keeps capacity and old values; only the count is reset.
        this.count = 0;
    }
    final int[] extractColumn(boolean high) {
        int[] result = new int[this.count];
        if (high) {
            for (int i = 0; i < this.count; i++) result[i] = (int)this.packed[i];
        } else {
            for (int i = 0; i < this.count; i++) result[i] = (int)(this.packed[i] >> 32);
        }
        return result;
    }
    public final void compactVector3(TemplateList<FVector3> vertices, int[][] materialIndices) {
        // Works like compactVector4 on the x of each FVector3, filtering materialIndices[0] and
        // the packed pairs with the same mask.
        boolean[] dropped = new boolean[vertices.size()];
        int newCount = 0;
        for (int src = 0; src < vertices.size(); src++) {
            dropped[src] = !Float.isFinite(((FVector3) vertices.elements[src]).x);
            if (!dropped[src]) newCount++;
        }
        vertices.elements = ArrayFactory.fVector3Factory.wrap(compactArray(StructArrays.objectValueFactory, vertices.elements, newCount, dropped));
        vertices.size = newCount;
        materialIndices[0] = compactInts(materialIndices[0], newCount, dropped);
        this.packed = compactLongs(this.packed, newCount, dropped);
        this.count = newCount;
    }
}
