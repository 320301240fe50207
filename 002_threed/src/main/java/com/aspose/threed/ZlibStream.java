/*
 * Wraps a Stream so that its bytes pass through zlib compression or decompression, in one
 * direction only. The constructor picks the direction and builds a deflating output or an
 * inflating input over the wrapped stream. Reads and writes go straight to that stream, and close
 * finishes it and frees the codec.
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

public class ZlibStream extends Stream {
    /**
     * These are instance constants, not static ones, and any type other than COMPRESS, DECOMPRESS
     * included, gives a decompressing instance.
     */
    public final int DECOMPRESS = 0;
    public final int COMPRESS = 1;

    private InputStream inputStream;
    private OutputStream outputStream;
    private boolean keepOpen;
    private Deflater deflater;
    private Inflater inflater;

    public ZlibStream(Stream stream, int type, boolean keepOpen) {
        if (type == COMPRESS) {
            // A nowrap of false selects zlib format, with its header and Adler-32 checksum, rather
            // than raw deflate, and the inflater matches it.
            this.deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, false);
            this.outputStream = new DeflaterOutputStream(stream.getOutputStream(), deflater);
        } else {
            this.inflater = new Inflater(false);
            this.inputStream = new InflaterInputStream(stream.getInputStream(), inflater);
        }
        this.keepOpen = keepOpen;
    }

    @Override
    public int readByte() throws IOException {
        // Only a decompressing instance sets inputStream, so reads need that mode and writes need
        // the compressing one.
        return inputStream.read();
    }

    @Override
    public int read(byte[] bytes, int offset, int count) throws IOException {
        return inputStream.read(bytes, offset, count);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        outputStream.write(buffer, offset, count);
    }

    @Override
    public void writeByte(int b) throws IOException {
        outputStream.write(b);
    }

    @Override
    public void close() throws IOException {
        // For a decompressing instance with keepOpen, close releases only the inflater.
        if (keepOpen) {
            // write the remaining compressed data but leave the underlying stream open
            if (outputStream instanceof DeflaterOutputStream) {
                ((DeflaterOutputStream) outputStream).finish();
            }
            endCodec();
            return;
        }
        // Closing the wrapper also closes the wrapped stream, and in compressing mode it first
        // writes the remaining deflated data.
        try {
            if (inputStream != null) {
                inputStream.close();
            } else if (outputStream != null) {
                outputStream.close();
            }
        } finally {
            // The wrapper streams do not end a codec passed in to them when they close, so it is
            // released here even if close throws.
            endCodec();
        }
    }

    private void endCodec() {
        if (deflater != null) {
            deflater.end();
        }
        if (inflater != null) {
            inflater.end();
        }
    }
}
