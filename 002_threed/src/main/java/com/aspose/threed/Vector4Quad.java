/*
 * Holds four Vector4 values that are allocated once in the constructor. Getters return
 * Struct.byVal of the stored vector, and setters call copyFrom on the existing instance instead of
 * replacing the field, so the four field references never change after construction.
 */
package com.aspose.threed;

final class Vector4Quad {
    private Vector4 first;

    public final Vector4 getFirst() {
        return Struct.byVal(first);
    }
    public final void setFirst(Vector4 value) {
        first.copyFrom(value);
    }

    private Vector4 second;

    public final Vector4 getSecond() {
        return Struct.byVal(second);
    }
    public final void setSecond(Vector4 value) {
        second.copyFrom(value);
    }

    private Vector4 third;

    public final Vector4 getThird() {
        return Struct.byVal(third);
    }
    public final void setThird(Vector4 value) {
        third.copyFrom(value);
    }

    private Vector4 fourth;

    public final Vector4 getFourth() {
        return Struct.byVal(fourth);
    }
    public final void setFourth(Vector4 value) {
        fourth.copyFrom(value);
    }

    public Vector4Quad() {
        this.first = new Vector4();
        this.second = new Vector4();
        this.third = new Vector4();
        this.fourth = new Vector4();
        new Vector4();
    }
}
