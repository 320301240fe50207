package com.aspose.threed;

/**
 * Builds a decoded U3D vector from its magnitudes and a sign byte (bit 0 = x ... bit 3 = w negative).
 */
final class SignDecoder {
    static FVector3 negateVector3Values(byte signs, float x, float y, float z) {
        FVector3 v = new FVector3(x, y, z);
        ClodMeshReader.negateVector3(signs, v);
        return v;
    }

    static FVector4 negateVector4Values(byte signs, float x, float y, float z, float w) {
        FVector4 v = new FVector4(x, y, z, w);
        ClodMeshReader.negateVector4(signs, v);
        return v;
    }
}
