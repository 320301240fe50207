/*
 * Enumerates five U3D mesh compression levels, each with an integer code.
 */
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


    /**
     * Maps codes 0 to 4 onto the constants in declaration order. Any other value yields null, so
     * callers must check the result.
     */
    static MeshCompressionLevel fromValue(int value) {
        switch (value) {

            case 0:
                return RAW;


            case 1:
                return LOW_NO_NORMALS;


            case 2:
                return LOW;


            case 3:
                return HIGH_NO_NORMALS;


            case 4:
                return HIGH;

            default:
                return null;
        }
    }
}
