/*
 * Adds a position query to the Maya binary reader by seeking the base stream by zero with origin
 * 1.
 */
package com.aspose.threed;

import java.io.IOException;

final class StreamPositionReader extends MayaBinaryReader {
    public final long getPosition() throws IOException {
        return this.stream.getBaseStream().seek(0L, 1);
    }

    public StreamPositionReader(BinaryReader stream) {
        super(stream);
    }
}
