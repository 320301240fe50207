/*
 * Wraps another stream and forwards length, flush, read, readByte, seek, setLength, write and
 * writeByte calls to it unchanged. getStream exposes the inner stream.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Stream;
import java.io.Closeable;
import java.io.IOException;

final class StreamWrapper extends Stream implements Closeable
{

    public final Stream getStream()
    {
        return this.stream;
    }
    /**
     * Fixed at construction; every forwarding call goes to this instance.
     */
    private final Stream stream;

    public StreamWrapper(Stream stream)
    {
        this.stream = stream;
    }

    @Override
    public final long getLength() throws IOException
    {
        return stream.getLength();
    }

    @Override
    public final void flush() throws IOException
    {
        stream.flush();
    }

    @Override
    public final int read(byte[] buffer, int offset, int count) throws IOException
    {
        return stream.read(buffer, offset, count);
    }

    @Override
    public final int readByte() throws IOException
    {
        return stream.readByte();
    }

    @Override
    public final long seek(long offset, int origin) throws IOException
    {
        return stream.seek(offset, origin);
    }

    @Override
    public final void setLength(long value) throws IOException
    {
        stream.setLength(value);
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException
    {
        stream.write(buffer, offset, count);
    }

    @Override
    public final void writeByte(int value) throws IOException
    {
        stream.writeByte(value);
    }

    /**
     * Closing flushes the inner stream and then runs the base close. This method never calls the
     * inner stream's own close.
     */
    @Override
    public final void close() throws IOException
    {
        stream.flush();
        super.close();
    }
}
