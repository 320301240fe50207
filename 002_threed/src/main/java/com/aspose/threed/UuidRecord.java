package com.aspose.threed;

import java.io.IOException;
import java.util.UUID;

/**
 * Node holding a UUID and an index. toString needs uuid to be set.
 */
final class UuidRecord extends NamedNode {

    public UUID uuid;

    public int index;

    @Override
    public final void read(Visitor visitor, VisitContext context) throws IOException {
        visitor.visit(this, context);
    }

    @Override
    public final String toString() {
        return this.uuid.toString();
    }
}
