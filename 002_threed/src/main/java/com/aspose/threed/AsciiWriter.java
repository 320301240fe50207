/*
 * Every write and print form ends in write(CharSequence), which appends the text to pending. Text
 * reaches the stream only through flush. flush runs when pending holds 65536 or more chars, and
 * also from finish and close. Numbers are written in Java's own toString forms, and the encoder
 * comes from the TextEmitter base, which is built with UTF-8.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Text writer over a Stream: text is gathered and written out as UTF-8 (plain ASCII for ASCII
 * text) on flush and close. Closing does not close the stream, which stays the caller's.
 */
final class AsciiWriter extends TextEmitter {
    private final Stream stream;
    private final StringBuilder pending = new StringBuilder();

    public AsciiWriter(Stream stream) {
        super(StandardCharsets.UTF_8);
        this.stream = stream;
    }

    @Override
    public void write(CharSequence chars) throws IOException {
        pending.append(chars);
        // Flushing at 0x10000 chars keeps the buffer from growing without limit, so a long run of
        // writes goes out in chunks instead of all at once on close.
        if (pending.length() >= 0x10000)
            flush();
    }

    public void write(char ch) throws IOException {
        writeChar(ch);
    }

    public void write(double value) throws IOException {
        writeDouble(value);
    }

    @Override
    public void writeChar(char ch) throws IOException {
        write(String.valueOf(ch));
    }

    @Override
    public void writeInt(int value) throws IOException {
        write(Integer.toString(value));
    }

    @Override
    public void writeDouble(double value) throws IOException {
        // Double.toString always writes a decimal point and switches to exponent form for large or
        // small values, for example 2.0 for 2 and 1.0E10 for 1e10.
        write(Double.toString(value));
    }

    @Override
    public void writeLong(long value) throws IOException {
        write(Long.toString(value));
    }

    public void print(String text) throws IOException {
        write(text);
    }

    public void print(int value) throws IOException {
        writeInt(value);
    }

    public void print(long value) throws IOException {
        writeLong(value);
    }

    public void print(char ch) throws IOException {
        writeChar(ch);
    }

    public void println() throws IOException {
        writeNewLine();
    }

    public void writeText(CharSequence text) throws IOException {
        write(text);
    }

    public void newLine() throws IOException {
        writeNewLine();
    }

    /** Writes the gathered text to the stream. */
    public void flush() throws IOException {
        // With an empty buffer nothing is encoded and the stream is not written at all.
        if (pending.length() == 0)
            return;
        // The encoded buffer's backing array can be longer than its content, so only the bytes
        // from its position up to its limit are written.
        ByteBuffer bytes = encoder.encode(CharBuffer.wrap(pending));
        // The buffer is cleared before the stream write, so if that write throws, the text is not
        // sent again on a later flush.
        pending.setLength(0);
        stream.write(bytes.array(), bytes.arrayOffset() + bytes.position(), bytes.remaining());
    }

    @Override
    public void finish() throws IOException {
        flush();
    }

    @Override
    public void close() throws IOException {
        flush();
    }
}
