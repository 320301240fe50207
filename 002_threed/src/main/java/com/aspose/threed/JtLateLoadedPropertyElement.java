package com.aspose.threed;

import java.io.IOException;
import java.util.UUID;

/**
 * Late loaded property atom: the UUID of the segment and the object id of its payload. toString needs uuid to be set.
 */
final class JtLateLoadedPropertyElement extends PostActionBase {

    public UUID uuid;

    public int value;

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException {
        visitor.visit(this, context);
    }

    @Override
    public final String toString() {
        return this.uuid.toString();
    }
}
