package com.aspose.threed;

import com.aspose.threed.utils.FileStream;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;
import com.aspose.threed.utils.b;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Represents a virtual file system subset of a Zip file.
 */
public class ZipArchiveFileSystem extends FileSystem {
    /**
     * Initialize a ZipArchiveFileSystem instance from a Stream
     *
     * @param stream The stream of Zip file.
     * @param baseDir The base directory under the zip file system
     */
    @Deprecated
    public ZipArchiveFileSystem(Stream stream, String baseDir) throws IOException {
        this.reader = new qX(stream);
        this.baseDir = baseDir;
    }

    /**
     * Initialize a ZipArchiveFileSystem instance from a file
     *
     * @param fileName The local file name of Zip Archive
     */
    @Deprecated
    public ZipArchiveFileSystem(String fileName) throws IOException {
        // This constructor sets no base directory, so names are looked up from the archive root.
        if (fileName == null)
            throw new IllegalArgumentException("Argument fileName cannot be null");
        if (!Files.exists(Paths.get(fileName)))
            throw new FileNotFoundException();
        this.reader = new qX(new FileStream(fileName, 1, 1));
    }

    ZipArchiveFileSystem(qX reader, String baseDir) {
        this.reader = reader;
        this.baseDir = baseDir;
    }

    ZipArchiveFileSystem(qX reader) {
        this.reader = reader;
    }

    private qX reader;
    private String baseDir;

    @Override
    public Stream readFile(String fileName, IOConfig options) throws IOException {
        // A non-empty base directory is passed to b.a together with each requested name; fileName
        // itself is not checked for null or empty here.
        String filename = baseDir != null && baseDir.length() != 0 ? b.a(baseDir, fileName) : fileName;
        byte[] bytes = reader.c(filename);
        // The entry's bytes are already held in memory, so the returned stream does not read from
        // the archive.
        return new MemoryStream(bytes);
    }

    @Override
    final Stream a(IOConfig options, String... fallbackFileNames) throws IOException {
        // Names are tried in order, and the first one the reader accepts is read; null means none
        // matched.
        for (int i = 0; i < fallbackFileNames.length; i++) {
            if (reader.a(fallbackFileNames[i])) {
                return readFile(fallbackFileNames[i], options);
            }
        }
        return null;
    }

    @Override
    public Stream writeFile(String fileName, IOConfig options) {
        // The archive is read-only, so every write fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() throws IOException {
        // Closes the reader even when the caller passed it in.
        this.reader.close();
    }
}
