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

    public final T1 first() {
        return first;
    }

    public final T2 second() {
        return second;
    }
}
