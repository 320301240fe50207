/*
 * One group of primitives of a given type, lines by default, with its inputs, index arrays,
 * material and vcounts.
 */
package com.aspose.threed;

final class PrimitiveSet extends SidValueHolder {
    int count;
    PrimitiveType type = PrimitiveType.LINES;
    TemplateList<ColladaInput> inputs = new TemplateList<ColladaInput>();
    int[][] indices;
    String material;
    int[] vcounts;

    public final int getStride() {
        // The stride is the largest input offset plus one, so inputs at offsets 0, 1, 1 give 2,
        // and no inputs give 0.
        int stride = 0;
        for (ColladaInput i : this.inputs) {
            if ((i.offset + 1) > stride) {
                stride = i.offset + 1;
            }
        }
        return stride;
    }

    public PrimitiveSet() {
    }
}
