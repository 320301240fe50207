/*
 * Holds one string value of a JT element; reading goes through the visitor's overload for this
 * type, and toString returns the raw value.
 */
package com.aspose.threed;

import java.io.IOException;

/**
 * String property atom.
 */
final class StringElement extends PostActionBase {
    public String value;

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader reader) throws IOException {
        visitor.visit(this, reader);
    }

    @Override
    public final String toString() {
        // Gives null while value is unset.
        return this.value;
    }
}
