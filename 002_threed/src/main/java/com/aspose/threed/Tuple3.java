/*
 * Triple of values fixed at construction, with no setters, built directly or through the triple
 * factory.
 */
package com.aspose.threed;

final class Tuple3<T1, T2, T3> {
    private T1 first;
    private T2 second;
    private T3 third;

    /**
     * Leaves all three values null, and they stay null because no setters exist.
     */
    public Tuple3() {
    }

    public Tuple3(T1 first, T2 second, T3 third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final T1 getFirst() {
        return first;
    }

    public final T2 getSecond() {
        return second;
    }

    public final T3 getThird() {
        return third;
    }

    public static <T1, T2, T3> Tuple3<T1, T2, T3> triple(T1 t1, T2 t2, T3 t3) {
        return new Tuple3<>(t1, t2, t3);
    }
}
