package com.aspose.threed;

import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;
import java.io.IOException;

/** Stream helpers. */
final class StreamUtils {
    private StreamUtils() {
    }

    /** The rest of the stream's bytes; the stream is closed afterwards when close is true. */
    static byte[] readAll(Stream input, boolean close) throws IOException {
        try {
            MemoryStream ms = new MemoryStream();
            input.copyTo(ms);
            return ms.toArray();
        } finally {
            if (close)
                input.close();
        }
    }
}
