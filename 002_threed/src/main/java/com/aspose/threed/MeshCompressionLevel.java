package com.aspose.threed;

/// <summary>
/// U3D mesh compression level
/// </summary>
enum MeshCompressionLevel {
    RAW,
    LOW_NO_NORMALS,
    LOW,
    HIGH_NO_NORMALS,
    HIGH;


    static MeshCompressionLevel fromValue(int value) {
        switch (value) {

            case (int) 0:
                return RAW;


            case (int) 1:
                return LOW_NO_NORMALS;


            case (int) 2:
                return LOW;


            case (int) 3:
                return HIGH_NO_NORMALS;


            case (int) 4:
                return HIGH;

            default:
                return null;
        }
    }
}
