/*
 * Date property atom whose reading is handed to the visitor's overload along with the binary
 * reader.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.Calendar;

/**
 * Date property atom.
 */
final class DateElement extends PostActionBase {
    public Calendar value;

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader reader) throws IOException {
        visitor.visit(this, reader);
    }
}
