package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

/**
 * Range decoder state of the LZMA decoder. BitModel and the decoder's direct-bit loop narrow range
 * and code themselves and pull the next byte from inputStream, counting it in bytesRead.
 */
final class RangeDecoder {
    int range;
    int code;
    Stream inputStream;
    long bytesRead;

    public final void init(Stream stream) throws IOException {
        this.inputStream = stream;
        this.range = -1;
        this.code = 0;
        // five bytes: the first is always 0, the next four start the code
        for (int i = 0; i < 5; i++) {
            this.code = (this.code << 8) | (0xff & stream.readByte());
        }
        this.bytesRead = 5;
    }
}
