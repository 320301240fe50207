/*
 * Holds one int and, in read, passes itself and the reader to the visitor's visit overload for
 * this type, which decides how value is filled; toString prints the number.
 */
package com.aspose.threed;

import java.io.IOException;

final class IntElement extends PostActionBase {
    public int value;

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException {
        visitor.visit(this, context);
    }

    @Override
    public final String toString() {
        return Integer.toString(this.value);
    }
}
