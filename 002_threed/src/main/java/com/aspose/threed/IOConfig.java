package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;
import com.aspose.threed.utils.Stream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by load and save options: the format, the file name, the file system that
 * external files (textures, material libraries, buffers) are read from and written to, the lookup
 * paths and the text encoding.
 */
public abstract class IOConfig {
    FileFormat fileFormat;
    Cancellation cancellationToken;
    VentureLicense licenseInfo;
    private String fileName;
    private FileSystem fileSystem;
    private ArrayList<String> lookupPaths = new ArrayList<String>();
    private Charset encoding;

    IOConfig(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
        try {
            // Without a root the local file system reads beside the file name and on the lookup paths.
            this.fileSystem = new LocalFileSystem(null);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns an options object of the factory's type: the given one when it already is, else a
     * new default one that takes over the given one's shared settings (file name, file system...).
     */
    @SuppressWarnings("unchecked")
    static <T> T resolve(ArrayFactory<T> factory, IOConfig config) {
        if (factory.elementType().isInstance(config))
            return (T) config;
        T ret = (T) factory.newElement();
        if (ret instanceof IOConfig)
            ((IOConfig) ret).copyFrom(config);
        return ret;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }

    public void setFileSystem(FileSystem value) {
        this.fileSystem = value;
    }

    /**
     * Directories searched for external files after the directory of the file name.
     */
    public List<String> getLookupPaths() {
        return lookupPaths;
    }

    public void setEncoding(Charset value) {
        this.encoding = value;
    }

    /**
     * The encoding set on these options, or the given default when none is set.
     */
    Charset resolveEncoding(Charset defaultValue) {
        return encoding != null ? encoding : defaultValue;
    }

    /**
     * The path of an existing file for the name: as given, then beside the file name, then on the
     * lookup paths (also by its last path part alone). Returns defaultValue when none exists.
     */
    String resolveFileName(String name, String defaultValue) {
        if (name == null || name.isEmpty())
            return defaultValue;
        if (Files.exists(Paths.get(name)))
            return name;
        ArrayList<String> dirs = new ArrayList<String>();
        if (fileName != null && !fileName.isEmpty())
            dirs.add(AsposeUtils.getDirectoryName(fileName));
        dirs.addAll(lookupPaths);
        for (String candidate : new String[] {name, AsposeUtils.getFileName(name)}) {
            for (String dir : dirs) {
                String path = AsposeUtils.combine(dir, candidate);
                if (Files.exists(Paths.get(path)))
                    return path;
            }
        }
        return defaultValue;
    }

    /**
     * Opens an external file for reading through the file system, or returns null when it cannot
     * be found.
     */
    Stream openFile(String name) throws IOException {
        return fileSystem == null ? null : fileSystem.openFirstExisting(this, name);
    }

    /**
     * Creates an external file for writing through the file system.
     */
    Stream createStream(String name) throws IOException {
        return fileSystem == null ? null : fileSystem.writeFile(name, this);
    }

    /**
     * Takes over the shared settings of another config (its format excepted).
     */
    void copyFrom(IOConfig config) {
        if (config == null)
            return;
        this.fileName = config.fileName;
        this.fileSystem = config.fileSystem;
        this.lookupPaths = new ArrayList<String>(config.lookupPaths);
        this.encoding = config.encoding;
        this.cancellationToken = config.cancellationToken;
        this.licenseInfo = config.licenseInfo;
    }
}
