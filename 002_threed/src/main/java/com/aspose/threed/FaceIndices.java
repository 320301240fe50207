/*
 * Plain holder for five int indices, with no behaviour of its own.
 */
package com.aspose.threed;

final class FaceIndices {
    int index0;
    int index1;
    int index2;
    int index3;
    int index4;
}
