/*
 * Stores a 4x4 float matrix in sixteen public fields and supports only copying. clone builds a
 * zero matrix and then copies every field of this one into it.
 */
package com.aspose.threed;

/**
 * 4x4 matrix of floats; field mRC holds row R, column C as in Matrix4.
 */
public final class FMatrix4 implements Struct<FMatrix4> {
    private static final long serialVersionUID = 1318265447L;
    public float m00, m01, m02, m03;
    public float m10, m11, m12, m13;
    public float m20, m21, m22, m23;
    public float m30, m31, m32, m33;

    @Override
    public FMatrix4 clone() {
        FMatrix4 ret = new FMatrix4();
        ret.copyFrom(this);
        return ret;
    }

    @Override
    public void copyFrom(FMatrix4 src) {
        // A null source leaves this matrix unchanged instead of throwing.
        if (src == null)
            return;
        m00 = src.m00; m01 = src.m01; m02 = src.m02; m03 = src.m03;
        m10 = src.m10; m11 = src.m11; m12 = src.m12; m13 = src.m13;
        m20 = src.m20; m21 = src.m21; m22 = src.m22; m23 = src.m23;
        m30 = src.m30; m31 = src.m31; m32 = src.m32; m33 = src.m33;
    }
}
