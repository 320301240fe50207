/*
 * Scene element whose V2 index entry adds a version after the base fields.
 */
package com.aspose.threed;

import java.io.IOException;

class HeaderRecord extends SceneElement {
    @Override
    public void readIndexV2(ReaderContext context) throws IOException {
        super.readIndexV2(context);
        context.readVersion();
    }
}
