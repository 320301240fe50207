/*
 * Defines the byte-stream contract: subclasses supply ranged read and write, and may override the
 * single-byte, seek and length methods, whose defaults fall back to ranged read and write or throw
 * UnsupportedOperationException. Position is built on seek, so a stream without seek has no
 * position either. wrap turns a java.io InputStream into a read-only Stream, and getInputStream
 * and getOutputStream expose a Stream to java.io code, translating between this class's 0 at the
 * end and java.io's -1.
 */
package com.aspose.threed.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A sequence of bytes to read, write and seek; seek origins are 0 (begin), 1 (current), 2 (end).
 */
public abstract class Stream implements Closeable {
    /**
     * Returns the count read, with 0 meaning no more data, as FileStream, MemoryStream and wrap
     * all return.
     */
    public abstract int read(byte[] buffer, int offset, int count) throws IOException;

    public abstract void write(byte[] buffer, int offset, int count) throws IOException;

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    /** Returns the next byte as 0..255, or -1 at the end. */
    public int readByte() throws IOException {
        byte[] b = new byte[1];
        // A ranged read of 0 or less is reported as -1; masking gives 0..255 rather than a
        // negative byte.
        return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
    }

    public void writeByte(int value) throws IOException {
        write(new byte[] {(byte) value}, 0, 1);
    }

    public long seek(long offset, int origin) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long getLength() throws IOException {
        throw new UnsupportedOperationException();
    }

    public void setLength(long value) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long getPosition() throws IOException {
        // Seeking 0 from the current spot returns the position without moving it.
        return seek(0, 1);
    }

    public void setPosition(long value) throws IOException {
        seek(value, 0);
    }

    public void flush() throws IOException {
    }

    @Override
    public void close() throws IOException {
    }

    public void copyTo(Stream target) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Copies in 8 KB chunks from the current position until a read returns 0; the target is
        // neither flushed nor closed.
        while ((n = read(buf, 0, buf.length)) > 0)
            target.write(buf, 0, n);
    }

    /** A read-only stream over a java.io input. */
    public static Stream wrap(InputStream input) {
        return new Stream() {
            public int read(byte[] buffer, int offset, int count) throws IOException {
                int n = input.read(buffer, offset, count);
                // java.io's -1 at the end becomes this class's 0.
                return n < 0 ? 0 : n;
            }

            public void write(byte[] buffer, int offset, int count) {
                throw new UnsupportedOperationException();
            }

            public void close() throws IOException {
                // Closing the wrapper closes the wrapped InputStream.
                input.close();
            }
        };
    }

    /** A java.io view that reads from this stream. */
    public InputStream getInputStream() {
        return new InputStream() {
            public int read() throws IOException {
                return readByte();
            }

            public int read(byte[] b, int off, int len) throws IOException {
                // java.io expects 0 for a zero-length request; without this check the translation
                // below would report it as end of stream.
                if (len == 0)
                    return 0;
                int n = Stream.this.read(b, off, len);
                // This stream's 0 at the end becomes java.io's -1.
                return n <= 0 ? -1 : n;
            }
        };
    }

    /** A java.io view that writes to this stream. */
    public OutputStream getOutputStream() {
        return new OutputStream() {
            public void write(int b) throws IOException {
                writeByte(b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                Stream.this.write(b, off, len);
            }

            public void flush() throws IOException {
                Stream.this.flush();
            }
        };
    }
}
