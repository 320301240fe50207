/*
 * Exposes a ZipReader archive as a read-only FileSystem, optionally rooted at a directory inside
 * the archive. Paths are joined to rootPath whenever it is non-empty, and each read loads a whole
 * entry into a byte array wrapped in a MemoryStream. Writing is refused, and close closes the
 * archive.
 */
package com.aspose.threed;
import com.aspose.threed.utils.FileStream;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

final class ArchiveFileSystem extends FileSystem {
    private ZipReader archive;
    private String rootPath;

    @Deprecated
    public ArchiveFileSystem(Stream archive, String rootPath) throws IOException {
        this.archive = new ZipReader(archive);
        this.rootPath = rootPath;
    }

    @Deprecated
    public ArchiveFileSystem(String archivePath) throws IOException {
        if (archivePath == null)
            throw new IllegalArgumentException("Argument fileName cannot be null");
        if (!Files.exists(Paths.get(archivePath)))
            throw new FileNotFoundException();
        // If ZipReader construction fails, the file stream is closed here before the exception is
        // rethrown, so the file handle is not left open; on success the stream stays open for the
        // archive to use.
        FileStream fs = new FileStream(archivePath, 1, 1);
        try {
            archive = new ZipReader(fs);
        } catch (IOException | RuntimeException e) {
            fs.close();
            throw e;
        }
    }

    ArchiveFileSystem(ZipReader archive, String rootPath) {
        this.archive = archive;
        this.rootPath = rootPath;
    }

    ArchiveFileSystem(ZipReader archive) {
        this.archive = archive;
    }

    @Override
    public final Stream readFile(String path, IOConfig config) throws IOException {
        String filePath = this.rootPath == null || this.rootPath.length() == 0
                ? path
                : PathUtils.combine(this.rootPath, path);
        byte[] buffer = this.archive.readEntryData(filePath);
        return new MemoryStream(buffer);
    }

    @Override
    final Stream openFirstExisting(IOConfig config, String... paths) throws IOException {
        // Existence is tested on the rooted path, but readFile receives the bare candidate because
        // it adds rootPath itself; passing the rooted path would prefix the root twice. Returns
        // null when no candidate exists.
        for (int i = 0; i < paths.length; i++) {
            String path = this.rootPath == null || this.rootPath.length() == 0 ? paths[i] : PathUtils.combine(this.rootPath, paths[i]);
            if (this.archive.containsEntry(path))
                return readFile(paths[i], config);
        }
        return null;
    }

    @Override
    public final Stream writeFile(String path, IOConfig config) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void close() throws IOException {
        this.archive.close();
    }
}
