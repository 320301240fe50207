/*
 * Scalar types a PLY header can declare, produced by PlyImporter.parseDataType.
 */
package com.aspose.threed;

enum PlyDataType {
    CHAR, U_CHAR, SHORT, U_SHORT, INT, U_INT, INT64, FLOAT, DOUBLE;
}
