package com.aspose.threed;

import com.aspose.threed.utils.Stream;

import java.io.IOException;

/**
 * What an importer reads from: the scene to fill, the input stream and the load options. Format
 * detection peeks at the same stream without consuming it.
 */
final class ImportContext {
    /**
     * How many leading bytes detection looks at.
     */
    private static final int PEEK_SIZE = 4096;
    private final Scene scene;
    private final Stream stream;
    private LoadOptions options;
    private ZipReader zipReader;

    public ImportContext(Scene scene, Stream stream, LoadOptions options) {
        this.scene = scene;
        this.stream = stream;
        this.options = options;
    }

    public Scene getScene() {
        return scene;
    }

    public Stream getStream() {
        return stream;
    }

    public LoadOptions getOptions() {
        return options;
    }

    public IOConfig getConfig() {
        return options;
    }

    void setOptions(LoadOptions options) {
        this.options = options;
    }

    /**
     * The scene builder through which importers add nodes, entities and materials; it applies the
     * evaluation limits when unlicensed.
     */
    public SceneBuilder createDocument() {
        return SceneBuilder.create(scene, options);
    }

    /**
     * Reads up to the first 4096 bytes from the current position and seeks back, so the importer
     * still reads from the start. Returns an empty array at the end of the stream.
     */
    public byte[] peekBytes() throws IOException {
        long pos = stream.getPosition();
        byte[] buffer = new byte[PEEK_SIZE];
        int total = 0;
        int n;
        while (total < buffer.length && (n = stream.read(buffer, total, buffer.length - total)) > 0)
            total += n;
        stream.setPosition(pos);
        return java.util.Arrays.copyOf(buffer, total);
    }

    /**
     * The stream read as a zip archive; the same reader is returned on each call and the stream
     * stays open when it is closed.
     */
    public ZipReader getBinaryReader() throws IOException {
        if (zipReader == null)
            zipReader = new ZipReader(stream, true);
        return zipReader;
    }
}
