/*
 * Holds a translation, set to a new Vector3, and nullable weight, time, start, end and speed
 * values.
 */
package com.aspose.threed;

final class TransformParams extends SidValueHolder {
    Vector3 translation;
    Double weight;
    Double time;
    Double start;
    Double end;
    Double speed;

    public TransformParams() {
        super();
        this.translation = new Vector3();
    }
}
