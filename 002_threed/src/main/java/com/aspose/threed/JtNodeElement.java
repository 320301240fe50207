/*
 * Scene element that reads a count and an integer index array from its index entry, reading a
 * version first in V2. It exposes a name taken from its JT_PROP_NAME property.
 */
package com.aspose.threed;

import java.io.IOException;

class JtNodeElement extends SceneElement {
    public int[] indices;
    private int count;
    public DocumentWriter[] entries;

    @Override
    public void readIndex(ReaderContext context) throws IOException {
        super.readIndex(context);
        this.count = context.readInt();
        this.indices = context.readIntArray();
    }

    @Override
    public void readIndexV2(ReaderContext context) throws IOException {
        super.readIndexV2(context);
        context.readVersion();
        this.count = context.readInt();
        this.indices = context.readIntArray();
    }

    public final String getName() {
        String result = "";
        // Example: a value of "Bolt.part" gives "Bolt". A missing property, or one that is not a
        // StringValue, gives an empty string.
        FlagRecord property = getProperty("JT_PROP_NAME");
        StringValue value = property instanceof StringValue ? (StringValue) property : null;
        if (value != null) {
            // the name ends before the first '.'
            int dot = value.text.indexOf('.');
            if (dot != -1) {
                result = value.text.substring(0, dot);
            } else {
                result = value.text;
            }
        }
        return result;
    }
}
