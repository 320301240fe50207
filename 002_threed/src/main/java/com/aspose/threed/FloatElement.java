package com.aspose.threed;

import java.io.IOException;

final class FloatElement extends NamedNode {
    public float value;

    @Override
    public final void read(ObjectVisitor v, VisitContext ctx) throws IOException {
        v.visit(this, ctx);
    }

    @Override
    public final String toString() {
        return Float.toString(value);
    }

}
