package com.aspose.threed;

import java.io.IOException;

final class RangeLodNode extends FrameElement {
    public FVector3 position = new FVector3();

    public RangeLodNode() {
        this.elementType = MetaDataNodeConstants.RANGELOD_NODE_ELEMENT;
    }

    @Override
    public final void accept(Visitor visitor, VisitContext context) throws IOException {
        visitor.visit(this, context);
    }
}
