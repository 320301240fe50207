/*
 * Reads this scene element's index record in one of two layouts: each reads the base fields first,
 * then an entry, then ends the record; visiting nodes does nothing.
 */
package com.aspose.threed;

import java.io.IOException;

class DocumentWriter extends SceneElement {

    @Override
    public void readIndex(ReaderContext reader) throws IOException {
        super.readIndex(reader);
        reader.readEntry();

        reader.endRecord();
    }

    @Override
    public void readIndexV2(ReaderContext reader) throws IOException {
        super.readIndexV2(reader);
        // Version-2 records carry a version before the entry.
        reader.readVersion();
        reader.readEntry();

        reader.endRecord();
    }

    public void visitNode(Node node) {

    }
}
