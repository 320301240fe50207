/*
 * Opens files on the local disk as FileStream objects, optionally confined to a root directory.
 * When a root is set, reads and writes combine it with the requested name and accept the result
 * only if its normalized form stays under the root. A read that fails there falls back to
 * IOConfig.resolveFileName. A write with no root goes beside the configuration's own file name
 * when one is set.
 */
package com.aspose.threed;
import com.aspose.threed.utils.FileStream;
import com.aspose.threed.utils.Stream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class LocalFileSystem extends FileSystem {

    private String rootPath;

    /**
     * A null or empty root means no confinement. A non-empty root must already exist, or
     * FileNotFoundException is thrown.
     */
    @Deprecated
    public LocalFileSystem(String rootPath) throws FileNotFoundException {
        if (rootPath != null && rootPath.length() != 0) {
            if (!Files.exists(Paths.get(rootPath))) {
                throw new FileNotFoundException();
            }
        }
        this.rootPath = rootPath;
    }

    /**
     * A name that leaves the root, or is missing under it, is not rejected here; it falls through
     * to the resolution step below.
     */
    @Override
    public final Stream readFile(String fileName, IOConfig options) throws IOException {
        if (fileName == null || fileName.length() == 0) {
            throw new IllegalArgumentException("Argument fileName cannot be null");
        }
        if (rootPath != null && rootPath.length() != 0) {
            String actualPath = PathUtils.combine(this.rootPath, fileName);
            if (isInside(this.rootPath, actualPath) && Files.exists(Paths.get(actualPath))) {
                return new FileStream(actualPath, 1, 1);
            }
        }
        // Names starting with two backslashes (UNC-style network paths) are refused before options
        // are consulted.
        if (fileName.startsWith("\\\\")) {
            throw new FileNotFoundException();
        }
        String resolvedPath = options != null ? options.resolveFileName(fileName, null) : null;
        if (resolvedPath != null && resolvedPath.length() != 0) {
            if (Files.exists(Paths.get(resolvedPath))) {
                return new FileStream(resolvedPath, 1, 1);
            }
        }
        throw new FileNotFoundException();
    }

    /**
     * With no root, options is dereferenced, so it must be non-null here. A name that normalizes
     * outside the config file's directory throws FileNotFoundException. With neither a root nor a
     * config file name, the name is used as given.
     */
    @Override
    public final Stream writeFile(String fileName, IOConfig options) throws IOException {
        if (fileName == null || fileName.length() == 0) {
            throw new IllegalArgumentException("Argument fileName cannot be null");
        }
        String actualPath;
        if (rootPath != null && rootPath.length() != 0) {
            actualPath = PathUtils.combine(this.rootPath, fileName);
            if (!isInside(this.rootPath, actualPath)) {
                throw new FileNotFoundException();
            }
        } else if (options.getFileName() != null && options.getFileName().length() != 0) {
            String dir = PathUtils.directoryOf(options.getFileName());
            actualPath = PathUtils.combine(dir, fileName);
            if (dir != null && dir.length() != 0 && !isInside(dir, actualPath)) {
                throw new FileNotFoundException();
            }
        } else {
            actualPath = fileName;
        }
        return new FileStream(actualPath, 0, 2);
    }

    /**
     * Both paths are made absolute and normalized, then Path.startsWith compares whole name
     * elements. So /data/b/../x is outside /data/b, and /data/bc is not inside /data/b.
     */
    private static boolean isInside(String base, String path) {
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        return target.startsWith(basePath);
    }
}
