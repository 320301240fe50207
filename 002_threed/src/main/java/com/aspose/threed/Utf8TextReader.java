package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Text reader over a Stream, decoding its bytes as UTF-8; closing it closes the stream.
 */
class Utf8TextReader extends Reader {
    private final java.io.BufferedReader in;

    Utf8TextReader(Stream stream) {
        this.in = new java.io.BufferedReader(new InputStreamReader(stream.getInputStream(), StandardCharsets.UTF_8));
    }

    @Override
    public int read(char[] buffer, int offset, int count) throws IOException {
        return in.read(buffer, offset, count);
    }

    /** True when no character is left. */
    boolean isEnd() throws IOException {
        in.mark(2); // a pending LF of a CRLF is skipped by read() too
        int c = in.read();
        in.reset();
        return c == -1;
    }

    boolean endOfStream() throws IOException {
        return isEnd();
    }

    /** The next line without its end (LF, CR or CRLF), or null at the end. */
    String readLine() throws IOException {
        return in.readLine();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
