package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * File system that keeps its files in memory, keyed by normalized path.
 */
final class MemoryFileSystem extends FileSystem {
    private Map<String, MemoryStream> files;

    @Deprecated
    public MemoryFileSystem() {

        this.files = new HashMap<>();
    }

    /**
     * A null map starts an empty store. A given map is used directly, so files written here also
     * appear in the caller's map.
     */
    MemoryFileSystem(Map<String, MemoryStream> files) {

        if (files == null)
            this.files = new HashMap<String, MemoryStream>();
        else
            this.files = files;
    }

    /**
     * Remove leading drive prefix(if any), replace all \ to / and remove leading ./ and /.
     */
    private static String normalizePath(String path) {
        // Everything up to the first ':' is dropped. For example, "C:\a\b.obj" becomes "/a/b.obj"
        // and then "a/b.obj". "./x" becomes "x".
        int colon;
        if ((colon = path.indexOf(':')) != -1)
            path = path.substring(colon + 1);
        path = path.replace('\\', '/');
        while (path.startsWith("./") || path.startsWith("/")) {
            path = path.substring(path.indexOf('/') + 1);
        }
        return path;
    }

    /**
     * Open a stored file for reading, rewound to its start.
     */
    @Override
    public final Stream readFile(String path, IOConfig config) throws IOException {
        // An empty path is rejected like a null one.
        if (path == null || path.length() == 0)
            throw new IllegalArgumentException("Argument fileName cannot be null");
        String k = normalizePath(path);
        MemoryStream[] stream = new MemoryStream[1];
        if (!PathUtils.tryGetValue(this.files, k, stream)) {
            throw new FileNotFoundException(ErrorMessages.getString0());
        }
        // The same stream object is returned on every read, so it is rewound in case a previous
        // reader or writer left it elsewhere.
        stream[0].seek(0L, 0);
        return new StreamWrapper(stream[0]);
    }

    /**
     * Open a new in-memory file for writing, replacing any file stored under the same path.
     */
    @Override
    public final Stream writeFile(String path, IOConfig config) {
        if (path == null || path.length() == 0)
            throw new IllegalArgumentException("Argument fileName cannot be null");
        MemoryStream stream = new MemoryStream();
        // Any file under the same normalized key is replaced, so "/a" and "a" name the same file.
        this.files.put(normalizePath(path), stream);
        return new StreamWrapper(stream);
    }


}
