/*
 * LOD group element tagged as a range LOD node; read hands itself and the reader to the visitor,
 * which fills its position.
 */
package com.aspose.threed;

import java.io.IOException;

final class RangeLodNode extends LodGroupElement {
    public FVector3 position = new FVector3();

    public RangeLodNode() {
        this.nodeType = JtElementType.RANGELOD_NODE_ELEMENT;
    }

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException {
        visitor.visit(this, context);
    }
}
