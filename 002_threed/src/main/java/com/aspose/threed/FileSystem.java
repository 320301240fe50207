package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * The base class for writing file system.
 */
public abstract class FileSystem implements Closeable
{

    /**
     * Read files from this file system. In most case, the path is a file name or path exists.
     *
     * @param path     The file path.
     * @param ioConfig The I/O configuration.
     * @return The input stream or null if file system can't find any entry matches the path.
     * @throws IOException
     */
    public abstract Stream readFile(String path, IOConfig ioConfig) throws IOException;

    /**
     * Tries the names in order and returns the first stream found, or null if none exists. Null
     * entries are skipped. Only FileNotFoundException moves on to the next name; any other
     * IOException ends the search.
     */
    Stream openFirstExisting(IOConfig ioConfig, String... names) throws IOException
    {
        for (int i = 0; i < names.length; i++)
        {
            try
            {
                String name = names[i];
                if (name == null)
                {
                    continue;
                }
                Stream stream = readFile(name, ioConfig);
                if (stream != null)
                {
                    return stream;
                }
            }
            catch (FileNotFoundException e)
            {
                // try the next name
            }
        }
        return null;
    }

    /**
     * Write the target path and returns the stream.
     *
     * @param path     The path of the stream should be written to.
     * @param ioConfig The I/O configuration.
     * @return The {@link Stream}
     * @throws IOException
     */
    public abstract Stream writeFile(String path, IOConfig ioConfig) throws IOException;

    /**
     * Create a {@link FileSystem} delegate to local file system, the read/write operation is mapping to the local file system as well.
     *
     * @param directory The base directory for the {@link FileSystem}.
     * @return A {@link FileSystem} instance.
     */

    public static FileSystem createLocalFileSystem(String directory) throws FileNotFoundException
    {
        return new LocalFileSystem(directory);
    }

    /**
     * Create a {@link FileSystem} base on {@link MemoryStream}.
     *
     * @param files The files of the file system.
     * @return A {@link FileSystem} instance.
     */

    public static FileSystem createMemoryFileSystem(HashMap<String, MemoryStream> files)
    {
        return new MemoryFileSystem(files);
    }

    public static FileSystem createMemoryFileSystem()
    {
        // The cast selects the map overload, and the null map is passed on as is.
        return createMemoryFileSystem((HashMap<String, MemoryStream>)null);
    }

    /**
     * Create a dummy {@link FileSystem}.
     *
     * @return A {@link FileSystem} instance.
     */

    public static FileSystem createDummyFileSystem()
    {
        return new NullFileSystem();
    }

    /**
     * Create a zip based {@link FileSystem}.
     *
     * @param stream  The {@link Stream} of zip archive.
     * @param baseDir Specify the base directory in the archive.
     * @return The {@link FileSystem}.
     * @throws IOException
     */

    public static FileSystem createZipFileSystem(Stream stream, String baseDir) throws IOException
    {
        return new ArchiveFileSystem(stream, baseDir);
    }

    /**
     * Create a zip based {@link FileSystem}.
     *
     * @param stream The {@link Stream} of zip archive.
     * @return The {@link FileSystem}.
     * @throws IOException
     */
    public static FileSystem createZipFileSystem(Stream stream) throws IOException
    {
        // Uses the archive root as the base directory.
        return createZipFileSystem(stream, "/");
    }

    /**
     * Create a zip based {@link FileSystem}.
     *
     * @param fileName The name of zip archive file.
     * @return The {@link FileSystem}.
     * @throws IOException
     */
    public static FileSystem createZipFileSystem(String fileName) throws IOException
    {
        return new ArchiveFileSystem(fileName);
    }

    /**
     * There is nothing to release by default; implementations that hold streams or handles
     * override this.
     */
    @Override
    public void close() throws IOException
    {

    }
}
