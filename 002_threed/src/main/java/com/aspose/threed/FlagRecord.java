/*
 * Scene element whose index entry carries flags after the base fields; the V2 layout reads a
 * version value before those flags.
 */
package com.aspose.threed;

import java.io.IOException;

class FlagRecord extends SceneElement {

    @Override
    public void readIndex(ReaderContext context) throws IOException {
        super.readIndex(context);
        context.readFlags();
    }

    @Override
    public void readIndexV2(ReaderContext context) throws IOException {
        super.readIndexV2(context);
        context.readVersion();
        context.readFlags();
    }
}
