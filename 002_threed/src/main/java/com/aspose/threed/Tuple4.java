/*
 * Four values fixed at construction, with no setters, built directly or through the quad factory.
 */
package com.aspose.threed;

final class Tuple4<T1, T2, T3, T4> {
    private T1 first;
    private T2 second;
    private T3 third;
    private T4 fourth;

    /**
     * Leaves all four values null, and they stay null because no setters exist.
     */
    public Tuple4() {
    }

    public Tuple4(T1 first, T2 second, T3 third, T4 fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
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

    public final T4 getFourth() {
        return fourth;
    }

    /**
     * Creates the tuple with type inference, so callers need not spell out all four type
     * arguments.
     */
    public static <T1, T2, T3, T4> Tuple4<T1, T2, T3, T4> quad(T1 t1, T2 t2, T3 t3, T4 t4) {
        return new Tuple4<>(t1, t2, t3, t4);
    }
}
