package com.aspose.threed;

import com.aspose.threed.utils.FileStream;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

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
        this.reader = new ZipReader(stream);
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
        FileStream fs = new FileStream(fileName, 1, 1);
        try {
            this.reader = new ZipReader(fs);
        } catch (IOException | RuntimeException e) {
            fs.close();
            throw e;
        }
    }

    ZipArchiveFileSystem(ZipReader reader, String baseDir) {
        this.reader = reader;
        this.baseDir = baseDir;
    }

    ZipArchiveFileSystem(ZipReader reader) {
        this.reader = reader;
    }

    private ZipReader reader;
    private String baseDir;

    @Override
    public Stream readFile(String fileName, IOConfig options) throws IOException {
        // A non-empty base directory is passed to PathUtils.combine together with each requested name; fileName
        // itself is not checked for null or empty here.
        String filename = baseDir != null && baseDir.length() != 0 ? PathUtils.combine(baseDir, fileName) : fileName;
        byte[] bytes = reader.readEntryData(filename);
        // The entry's bytes are already held in memory, so the returned stream does not read from
        // the archive.
        return new MemoryStream(bytes);
    }

    @Override
    final Stream openFirstExisting(IOConfig options, String... fallbackFileNames) throws IOException {
        // Names are tried in order, and the first one the reader accepts is read; null means none
        // matched.
        for (int i = 0; i < fallbackFileNames.length; i++) {
            String name = baseDir != null && baseDir.length() != 0 ? PathUtils.combine(baseDir, fallbackFileNames[i]) : fallbackFileNames[i];
            if (reader.containsEntry(name)) {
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
