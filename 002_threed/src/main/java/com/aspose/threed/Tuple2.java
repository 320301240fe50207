/*
 * Pair of values fixed at construction, with no setters; the no-argument constructor leaves both
 * null.
 */
package com.aspose.threed;

final class Tuple2<T1, T2> {
    private T1 first;
    private T2 second;

    public Tuple2() {
    }

    public Tuple2(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }

    public final T1 getFirst() {
        return first;
    }

    public final T2 getSecond() {
        return second;
    }

    /**
     * first() and second() return the same fields as getFirst() and getSecond().
     */
    public final T1 first() {
        return first;
    }

    public final T2 second() {
        return second;
    }

    public static <T1, T2> Tuple2<T1, T2> pair(T1 t1, T2 t2) {
        return new Tuple2<>(t1, t2);
    }
}
