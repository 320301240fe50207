/*
 * Holds one float read from a JT stream; reading is delegated to the visitor's visit overload for
 * this type, and toString prints the value.
 */
package com.aspose.threed;

import java.io.IOException;

final class FloatElement extends PostActionBase {
    public float value;

    @Override
    public final void read(JtElementVisitor v, JtBinaryReader ctx) throws IOException {
        v.visit(this, ctx);
    }

    @Override
    public final String toString() {
        return Float.toString(value);
    }

}
