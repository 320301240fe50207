/*
 * Provides a file system whose read and write calls each hand back a new stream that holds
 * nothing, after rejecting a null or empty name. Reads report zero bytes, the length is zero,
 * writes and flushes do nothing, and seeking or resizing throws.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Stream;

/**
 * A file system that discards all written data; streams returned from the read method always contain zero bytes.
 */
@Deprecated
public class DummyFileSystem extends FileSystem
{
    /**
     * Keeps no state, so every readFile or writeFile call gets an independent, identical instance.
     */
    static final class DummyStream extends Stream {
        @Override
		public final void flush() {
        }

        @Override
		public final long getLength()  {
            return 0;
        }

        @Override
		public final long seek(long offset, int origin)  {
            // Any attempt to reposition fails rather than returning a position.
            throw new UnsupportedOperationException();
        }

        @Override
		public final void setLength(long value)
        {
            throw new UnsupportedOperationException();
        }

        @Override
		public final int read(byte[] buffer, int offset, int count)  {
            return 0;
        }

        @Override
		public final void write(byte[] buffer, int offset, int count) {
        }
    }

    @Override
    public Stream readFile(String fileName, IOConfig options)
    {
        // An empty name also raises this exception, despite a message that mentions only null.
        if (fileName == null || fileName.length() == 0)
            throw new IllegalArgumentException("Argument fileName cannot be null");
        return new DummyStream();
    }

    @Override
    public Stream writeFile(String fileName, IOConfig options)
    {
        if (fileName == null || fileName.length() == 0)
            throw new IllegalArgumentException("Argument fileName cannot be null");
        return new DummyStream();
    }
}
