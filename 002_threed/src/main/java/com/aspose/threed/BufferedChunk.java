/*
 * Builds nested binary blocks for the U3D exporter as a stack of chunks. Constructing a chunk
 * gives it its own U3dBinaryWriter and makes it the exporter's current header block and writer, so
 * all later writes land in it. Closing a chunk encodes it as a property group tagged with its
 * index, appends those bytes to the previous chunk's encoder, and restores the previous chunk as
 * current. Chunks must therefore be closed in reverse order of creation, which try-with-resources
 * gives.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.Closeable;

final class BufferedChunk implements Closeable {
    private BufferedChunk previous;
    private U3dExporter owner;
    BufferedChunk firstChild;
    private BufferedChunk next;
    BufferedChunk lastChild;
    int index;
    U3dBinaryWriter encoder;

    byte[] cachedBytes;

    public BufferedChunk(int blockId, U3dExporter exporter) {
        this(blockId, exporter, false);
    }

    public BufferedChunk(int blockId, U3dExporter exporter, boolean prepend) {
        index = blockId;
        owner = exporter;
        encoder = new U3dBinaryWriter(owner.saveOptions.getMeshCompression(), owner.charset);
        // Replacing the exporter's writer here redirects every later write into this chunk until
        // close hands the writer back.
        owner.writer = encoder;
        previous = exporter.headerBlock;
        exporter.headerBlock = this;
        if ((previous) != (null)) {
            if ((prepend) == (true)) {
                lastChild = previous.firstChild;
                previous.firstChild = this;
            } else {
                if ((previous.next) != (null)) previous.next.lastChild = this;
                previous.next = this;
                if ((previous.firstChild) == (null)) previous.firstChild = this;
            }
        }
    }

    /**
     * The bytes are encoded once and cached, so anything written to the encoder after the first
     * call is not reflected in the result.
     */
    final byte[] toBytes() throws Exception {
        if ((cachedBytes) == (null)) {
            try (MemoryStream ms = new MemoryStream()) {
                encoder.toPropertyGroup(index).write(ms);
                cachedBytes = ms.toArray();
            }
        }
        return cachedBytes;
    }

    /**
     * <inheritdoc/>
     */
    public final void close() {
        try {
            // A chunk with no previous chunk is the outermost one: closing it only clears the
            // exporter's state and writes nothing, so its bytes must be taken with toBytes.
            if ((previous) == (null)) {
                owner.headerBlock = null;
                owner.writer = null;
                return;
            }
            owner.headerBlock = previous;
            owner.writer = previous.encoder;
            byte[] bytes = toBytes();
            previous.encoder.writeBytes(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
