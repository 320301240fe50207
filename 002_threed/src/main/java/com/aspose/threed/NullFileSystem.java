/*
 * File system whose streams hold nothing. Reads return 0 bytes and the length is 0, writes and
 * flush are discarded, and seek and setLength throw UnsupportedOperationException. Both open
 * methods reject a null or empty name with IllegalArgumentException and otherwise return a new
 * NullStream.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

final class NullFileSystem extends FileSystem
{
    static final class NullStream extends Stream {

        @Override
        public final void flush() {
        }

        @Override
        public final long seek(long offset, int origin) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final void setLength(long value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final int read(byte[] buffer, int offset, int count) {
            return 0;
        }

        @Override
        public final void write(byte[] buffer, int offset, int count) {
        }

        @Override
        public final long getLength() {
            return 0;
        }
    }


    @Override
    public final Stream readFile(String fileName, IOConfig options)
    {
        if ((fileName == null || fileName.length() == 0)) throw new IllegalArgumentException("Argument fileName cannot be null");
        return new NullStream();
    }


    @Override
    public final Stream writeFile(String fileName, IOConfig options)
    {
        if ((fileName == null || fileName.length() == 0)) throw new IllegalArgumentException("Argument fileName cannot be null");
        return new NullStream();
    }
}
