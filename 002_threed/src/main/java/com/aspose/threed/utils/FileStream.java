/*
 * Implements Stream over a RandomAccessFile, so reads, writes and seeks all move its one file
 * pointer. The constructor's mode code decides whether the file is truncated, and its access code
 * whether it opens read-only.
 */
package com.aspose.threed.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A stream over a file. Mode 0 creates (or truncates) the file, 1 opens an existing one;
 * access 1 is read-only, 2 write, 3 read and write.
 */
public class FileStream extends Stream {
    private final RandomAccessFile file;

    public FileStream(String fileName, int mode) throws IOException {
        // Without an access code, mode 1 opens read-only and any other mode read-write.
        this(fileName, mode, mode == 1 ? 1 : 2);
    }

    public FileStream(String fileName, int mode, int access) throws IOException {
        // Any access other than 1 opens "rw", which creates a missing file; "r" on a missing file
        // throws FileNotFoundException.
        file = new RandomAccessFile(fileName, access == 1 ? "r" : "rw");
        if (mode == 0)
            file.setLength(0);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int n = file.read(buffer, offset, count);
        // RandomAccessFile gives -1 at end of file; Stream uses 0 there, which is what ends
        // copyTo.
        return n < 0 ? 0 : n;
    }

    @Override
    public int readByte() throws IOException {
        return file.read();
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        file.write(buffer, offset, count);
    }

    @Override
    public void writeByte(int value) throws IOException {
        file.write(value);
    }

    @Override
    public long seek(long offset, int origin) throws IOException {
        // Origin 0 is absolute, 1 relative to the pointer, any other value relative to the length;
        // a seek past the end grows the file only on a later write.
        long p = origin == 0 ? offset : origin == 1 ? file.getFilePointer() + offset : file.length() + offset;
        file.seek(p);
        return p;
    }

    @Override
    public long getLength() throws IOException {
        return file.length();
    }

    @Override
    public void setLength(long value) throws IOException {
        file.setLength(value);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
