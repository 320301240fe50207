/*
 * Writes a ZIP archive sequentially. Each writeEntry emits a local header and the data at the
 * current stream position and records the entry's metadata. close appends the central directory
 * and end record built from those records and then closes the stream. openEntry returns an
 * in-memory stream that becomes an entry only when it is closed, so entries appear in the order
 * their streams close.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

final class ZipWriter implements Closeable {
    private Stream stream;
    private StreamDataOutput writer;
    private ArrayList<ZipEntryInfo> entries;

    public ZipWriter(Stream stream) {
        this.entries = new ArrayList<ZipEntryInfo>();
        this.stream = stream;
        this.writer = new StreamDataOutput(stream);
    }

    public final Stream openEntry(String name, boolean deflate) {
        return new ZipEntryStream(name, this, deflate);
    }

    /**
     * The CRC and uncompressed size come from the original bytes, and the compressed size from the
     * bytes actually stored. The method stays 0 (stored) unless deflate is set, and the extra
     * field goes into the local header only.
     */
    public final void writeEntry(String name, byte[] data, boolean deflate, byte[] extra) throws IOException {
        ZipEntryInfo info = new ZipEntryInfo();
        info.name = name;
        info.uncompressedSize = data.length;
        byte[] src = data;
        if (deflate) {
            src = CompressionUtil.deflateRaw(data);
            info.method = 8;
        }
        short extraLength = 0;
        if (extra != null) {
            extraLength = (short) extra.length;
        }
        info.crc = Crc32.compute(data);
        info.compressedSize = src.length;
        this.entries.add(info);
        // The position before the header becomes the offset that this entry's central record
        // points to.
        info.localHeaderOffset = this.stream.seek(0, 1);
        this.writer.writeInt(67324752);
        // Version 20, flag 2048 (bit 11, UTF-8 names) and zero time and date are the same for
        // every entry.
        this.writer.writeShort((short) 20);
        this.writer.writeShort((short) 2048);
        this.writer.writeShort(info.method);
        this.writer.writeShort((short) 0);
        this.writer.writeShort((short) 0);
        this.writer.writeInt(info.crc);
        this.writer.writeInt(src.length);
        this.writer.writeInt(data.length);
        byte[] nameBytes = StreamDataOutput.toBytes(StandardCharsets.UTF_8.encode(name));
        this.writer.writeShort((short) nameBytes.length);
        this.writer.writeShort(extraLength);
        this.writer.write(nameBytes);
        if (extraLength > 0) {
            this.writer.write(extra);
        }
        this.writer.write(src);
    }

    @Override
    public final void close() throws IOException {
        // The central directory starts where the last entry's data ended. Each record repeats that
        // entry's method, CRC, sizes and offset, with no extra field, comment or attributes.
        long startOffset = this.stream.seek(0, 1);
        for (ZipEntryInfo entry : this.entries) {
            this.writer.writeInt(33639248);
            this.writer.writeShort((short) 20);
            this.writer.writeShort((short) 20);
            this.writer.writeShort((short) 2048);
            this.writer.writeShort(entry.method);
            this.writer.writeShort((short) 0);
            this.writer.writeShort((short) 0);
            this.writer.writeInt(entry.crc);
            this.writer.writeInt((int) entry.compressedSize);
            this.writer.writeInt((int) entry.uncompressedSize);
            byte[] nameBytes = StreamDataOutput.toBytes(StandardCharsets.UTF_8.encode(entry.name));
            this.writer.writeShort((short) nameBytes.length);
            this.writer.writeShort((short) 0);
            this.writer.writeShort((short) 0);
            this.writer.writeShort((short) 0);
            this.writer.writeShort((short) 0);
            this.writer.writeInt(0);
            this.writer.writeInt((int) entry.localHeaderOffset);
            this.writer.write(nameBytes);
        }
        long endOffset = this.stream.seek(0, 1);
        // This is the number of bytes just written: for example, two entries with 5-byte names
        // take 2 × (46 + 5) = 102 bytes.
        long dirSize = endOffset - startOffset;
        this.writer.writeInt(101010256);
        this.writer.writeShort((short) 0);
        this.writer.writeShort((short) 0);
        // Counts, size and offset are written as 16-bit and 32-bit fields only, with no ZIP64
        // record.
        this.writer.writeShort((short) this.entries.size());
        this.writer.writeShort((short) this.entries.size());
        this.writer.writeInt((int) dirSize);
        this.writer.writeInt((int) startOffset);
        this.writer.writeShort((short) 0);
        this.writer.flush();
        // Closing the writer also closes the target stream.
        if (this.stream != null) {
            this.stream.close();
        }
    }

    static final class ZipEntryInfo {
        public long compressedSize;
        public long uncompressedSize;
        public String name;
        public long localHeaderOffset;
        public short method;
        public int crc;
    }

    /**
     * Buffers one entry in memory, and only close passes the entry to the owner. Each such stream
     * must therefore be closed before the ZipWriter itself.
     */
    static final class ZipEntryStream extends MemoryStream {
        private String name;
        private ZipWriter owner;
        private boolean closed = false;
        private boolean deflate;

        public ZipEntryStream(String name, ZipWriter owner, boolean deflate) {
            super();
            this.name = name;
            this.owner = owner;
            this.deflate = deflate;
        }

        @Override
        public final void close() throws IOException {
            super.close();
            // The flag turns a second close into a no-op, so each stream adds its entry at most
            // once.
            if (this.closed) {
                return;
            }
            this.closed = true;
            byte[] data = this.toArray();
            owner.writeEntry(this.name, data, this.deflate, null);
        }
    }
}
