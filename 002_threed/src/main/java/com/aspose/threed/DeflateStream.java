/*
 * Turns a Stream into a one-way zlib stream, with the direction chosen at construction. In read
 * mode, bytes pulled through it are inflated from the source; otherwise, bytes written to it are
 * deflated into the source. Each read and write passes straight to the wrapped java.util.zip
 * stream. close ends that stream and then closes the source unless leaveOpen was set.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

final class DeflateStream extends Stream {
    private Stream source;
    private InputStream input;
    private OutputStream output;
    private boolean leaveOpen;

    public DeflateStream(Stream stream, boolean isRead, boolean leaveOpen) {
        if (isRead) {
            // nowrap false, as the writer below: the data carries the zlib header and trailer.
            this.input = new InflaterInputStream(stream.getInputStream(), new Inflater(false));
        } else {
            this.output = new DeflaterOutputStream(stream.getOutputStream(), new Deflater(Deflater.DEFAULT_COMPRESSION, false));
        }
        this.source = stream;
        this.leaveOpen = leaveOpen;
    }

    @Override
    public final int readByte() throws IOException {
        // Read calls need a read-mode instance, because input stays null when isRead was false.
        return this.input.read();
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        return this.input.read(b, off, len);
    }

    @Override
    public final void write(byte[] buffer, int offset, int len) throws IOException {
        this.output.write(buffer, offset, len);
    }

    @Override
    public final void writeByte(int b) throws IOException {
        this.output.write(b);
    }

    @Override
    public final void close() throws IOException {
        // Closing a DeflaterOutputStream writes the pending compressed data and the zlib trailer,
        // and it also closes the output stream taken from the source.
        if (this.input != null) {
            this.input.close();
        } else if (this.output != null) {
            this.output.close();
        }
        if (!this.leaveOpen) {
            this.source.close();
        }
    }
}
