/*
 * Single-value wrapper that cannot change after construction; the no-argument constructor leaves
 * the value null.
 */
package com.aspose.threed;

final class Tuple1<T1> {
    private T1 value;

    public Tuple1() {
    }

    public Tuple1(T1 value) {
        this.value = value;
    }

    public final T1 getValue() {
        return value;
    }

    public static <T1> Tuple1<T1> single(T1 t1) {
        return new Tuple1<>(t1);
    }
}
