/*
 * Reads a ZIP archive's directory at construction and extracts single entries on demand. The
 * constructor checks the leading signature, searches the file tail for the end records, and then
 * walks the classic or ZIP64 central directory. That walk fills entries, an ordered list of
 * ArchiveEntry, and entryMap, keyed by normalized name. readEntryData later follows an entry's
 * local header offset and returns its stored or inflated bytes. All methods share one stream and
 * reader, so each one seeks before it reads.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

final class ZipReader implements Closeable {
    private Stream stream;
    private EndianBinaryReader reader;
    private boolean leaveOpen;
    /**
     * A later record whose normalized name repeats an earlier one replaces it here, but both
     * records stay in entries.
     */
    private HashMap<String, DirectoryEntry> entryMap;
    private ArrayList<ArchiveEntry> entries;

    static final class LocalHeader {
        public int method;
        public long compressedSize;
    }

    /**
     * One central directory record, in which sizes, offset and disk number hold -1 when their real
     * values are in the ZIP64 extra field.
     */
    static final class DirectoryEntry {
        public long uncompressedSize;
        public int compressionMethod;
        public long compressedSize;
        public long localHeaderOffset;
        public byte[] extra;
        public String name;
        public int diskNumber;
    }

    static final class EndOfCentralDir {
        public int centralDirOffset;
    }

    static final class Zip64EndRecord {
        public long offset;
    }

    /**
     * Initializes a new instance of the ZipReader class on the given stream for reading.
     *
     * @param stream the archive stream
     */
    public ZipReader(Stream stream) throws IOException {
        this(stream, false);
    }

    /**
     * Initializes a new instance of the ZipReader class on the given stream for reading and optionally leaves the stream open.
     *
     * @param stream the archive stream
     * @param leaveOpen whether the stream stays open when the reader is closed
     */
    public ZipReader(Stream stream, boolean leaveOpen) throws IOException {
        this.entryMap = new HashMap<String, DirectoryEntry>();
        this.entries = new ArrayList<ArchiveEntry>();
        this.leaveOpen = leaveOpen;
        this.stream = stream;
        stream.seek(0, 0);
        this.reader = new EndianBinaryReader(this.stream, StandardCharsets.UTF_8);
        int sign = reader.readInt();
        // Accepts a leading local file header (0x04034b50) or an end-of-central-directory record
        // (0x06054b50), which is how an empty archive begins.
        if (sign != 67324752 && sign != 101010256) {
            throw new IllegalStateException(ErrorMessages.invalidZipArchive());
        }
        long length = stream.getLength();
        if (length == 0) {
            throw new IllegalStateException(ErrorMessages.invalidZipArchive());
        }
        // Only the last min(512, length) bytes are searched, for example 512 for a 10,000-byte
        // file and 100 for a 100-byte one. The 22-byte end record must fit in them, so an archive
        // comment longer than 490 bytes leaves it unfound.
        byte[] buff = new byte[(int) Math.min(512L, length)];
        stream.seek(-buff.length, 2);
        int size = stream.read(buff, 0, buff.length);
        // A ZIP64 locator (0x07064b50) in the tail selects the ZIP64 path, and without one the
        // classic end record is used.
        int end64 = ZipReader.findSignature(buff, size, 117853008);
        if (end64 == -1) {
            this.readCentralDirectory(buff, size);
        } else {
            this.readZip64Directory(buff, size, end64);
        }
    }

    public static boolean isZipHeader(byte[] header) {
        if (header == null || header.length < 4) {
            return false;
        }
        int sig = BinaryReader.readInt(header, 0);
        return (sig == 67324752 || sig == 101010256);
    }

    private void readCentralDirectory(byte[] buff, int size) throws IOException {
        int pos = ZipReader.findSignature(buff, size, 101010256);
        if (pos == -1) {
            throw new IllegalStateException(ErrorMessages.invalidZipArchive());
        }
        pos += 4;
        EndOfCentralDir entry = new EndOfCentralDir();
        // skip disk numbers, entry counts and directory size
        pos += 2;
        pos += 2;
        pos += 2;
        pos += 2;
        pos += 4;
        // Sixteen bytes past the signature lies the central directory's start offset, read as a
        // 32-bit value.
        entry.centralDirOffset = BinaryReader.readInt(buff, pos);
        pos += 4;
        short commentLength = BinaryReader.readShort(buff, pos);
        pos += 2;
        StandardCharsets.UTF_8.decode(ByteBuffer.wrap(buff, pos, commentLength));
        // Central records (0x02014b50) follow one another until the end record, and any other
        // signature aborts with ImportException.
        this.stream.seek(entry.centralDirOffset, 0);
        boolean finished = false;
        while (!finished) {
            switch (this.reader.readInt()) {
                case 101010256:
                    finished = true;
                    break;
                case 33639248:
                    DirectoryEntry dirEntry = this.readDirectoryEntry();
                    // The map key is normalized while ArchiveEntry keeps the raw name, so map
                    // lookups accept './' prefixes, leading slashes and backslashes.
                    this.entryMap.put(normalizeName(dirEntry.name), dirEntry);
                    ArchiveEntry record = new ArchiveEntry(this, dirEntry.name, dirEntry.uncompressedSize);
                    this.entries.add(record);
                    break;
                default:
                    throw new ImportException("Malformed zip file");
            }
        }
    }

    private void readZip64Directory(byte[] buff, int size, int end64) throws IOException {
        Zip64EndRecord entry = new Zip64EndRecord();
        // The locator holds the 64-bit offset of the ZIP64 end record eight bytes after its
        // signature.
        entry.offset = BinaryReader.readLongAt(buff, end64 + 8);
        stream.seek(entry.offset, 0);
        int sig = reader.readInt();
        if (sig != 101075792) {
            throw new IllegalStateException(ErrorMessages.invalidZipArchive());
        }
        // skip record size, versions, disk numbers, entry counts and directory size
        reader.readLong();
        reader.readShort();
        reader.readShort();
        reader.readInt();
        reader.readInt();
        reader.readLong();
        reader.readLong();
        reader.readLong();
        // After the skipped fields come eight bytes that give the central directory offset as a
        // 64-bit value.
        entry.offset = reader.readLong();
        this.stream.seek(entry.offset, 0);
        boolean finished = false;
        while (!finished) {
            // The classic end record, the ZIP64 end record and its locator each end the walk,
            // while unknown signatures throw.
            switch (this.reader.readInt()) {
                case 101010256:
                case 101075792:
                case 117853008:
                    finished = true;
                    break;
                case 33639248:
                    DirectoryEntry dirEntry = this.readDirectoryEntry();
                    this.entryMap.put(normalizeName(dirEntry.name), dirEntry);
                    ArchiveEntry record = new ArchiveEntry(this, dirEntry.name, dirEntry.uncompressedSize);
                    this.entries.add(record);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Parses one central directory record whose signature the caller has already consumed, and
     * leaves the stream at the next record.
     */
    private DirectoryEntry readDirectoryEntry() throws IOException {
        DirectoryEntry entry = new DirectoryEntry();
        stream.seek(0, 1);
        reader.readShort(); // version made by
        reader.readShort(); // version needed to extract
        reader.readShort(); // flags
        entry.compressionMethod = reader.readShort();
        reader.readShort(); // time
        reader.readShort(); // date
        reader.readInt(); // crc
        // These 32-bit fields are read as signed ints, so the ZIP64 placeholder 0xFFFFFFFF arrives
        // as -1, and the extra-field pass below looks for that value. The 0xFFFF disk number
        // likewise becomes -1.
        entry.compressedSize = reader.readInt();
        entry.uncompressedSize = reader.readInt();
        short fileNameLength = reader.readShort();
        short extraFieldLength = reader.readShort();
        short fileCommentLength = reader.readShort();
        entry.diskNumber = reader.readShort();
        reader.readShort(); // internal file attributes
        reader.readInt(); // external file attributes
        entry.localHeaderOffset = reader.readInt();
        byte[] fileNameData = reader.readBytes(fileNameLength);
        entry.name = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(fileNameData)).toString();
        entry.extra = reader.readBytes(extraFieldLength);
        reader.readBytes(fileCommentLength);
        if (entry.extra.length > 0) {
            int[] pos = new int[1];
            // The extra data is a series of type, size and payload blocks, and a block with size 0
            // stops parsing.
            while (pos[0] < extraFieldLength) {
                short type = readShort(entry.extra, pos);
                short size = readShort(entry.extra, pos);
                if (size == 0) {
                    break;
                }
                // fields are read from a copy so the outer position only advances by the field size
                int[] fieldPos = {pos[0]};
                switch (type) {
                    // Type 1 is the ZIP64 extended information block, which holds only the fields
                    // marked -1, in the order uncompressed size, compressed size, header offset,
                    // disk number. For example, if only the offset is marked, its eight bytes sit
                    // at the start of the block.
                    case 1:
                        if (entry.uncompressedSize == -1) {
                            entry.uncompressedSize = readLong(entry.extra, fieldPos);
                        }
                        if (entry.compressedSize == -1) {
                            entry.compressedSize = readLong(entry.extra, fieldPos);
                        }
                        if (entry.localHeaderOffset == -1) {
                            entry.localHeaderOffset = readLong(entry.extra, fieldPos);
                        }
                        if (entry.diskNumber == -1) {
                            entry.diskNumber = BinaryReader.readInt(entry.extra, fieldPos[0]);
                            fieldPos[0] += 4;
                        }
                        break;
                }
                pos[0] += size;
            }
        }
        return entry;
    }

    /**
     * These helpers use a one-element array as a movable cursor: they read at pos[0] and advance
     * it by the width of the value.
     */
    private static long readLong(byte[] buff, int[] pos) {
        long result = BinaryReader.readLongAt(buff, pos[0]);
        pos[0] += 8;
        return result;
    }

    private static short readShort(byte[] buff, int[] pos) {
        short result = BinaryReader.readShort(buff, pos[0]);
        pos[0] += 2;
        return result;
    }

    /**
     * Scans backwards from the last full four-byte window and returns the highest matching offset,
     * or -1 if there is none. For size 100 it checks offsets 96 down to 0, and a size under 4
     * finds nothing.
     */
    private static int findSignature(byte[] buff, int size, int expected) {
        for (int i = size - 4; i >= 0; --i) {
            int tag = BinaryReader.readInt(buff, i);
            if (tag == expected) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the reader's own list rather than a copy, so changes made by callers appear here.
     */
    public final ArrayList<ArchiveEntry> getEntries() {
        return this.entries;
    }

    public final boolean containsEntry(String path) {
        // Unlike hasEntry, this rejects a null or empty path before the lookup.
        if (path == null || path.length() == 0) {
            return false;
        }
        path = normalizeName(path);
        return this.entryMap.containsKey(path);
    }

    /**
     * Strips leading "./" or ".\" repeatedly, then leading slashes of either kind, then turns
     * backslashes into '/'. For example, "./.\/dir\a.obj" becomes "dir/a.obj".
     */
    private static String normalizeName(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        while (name.startsWith("./") || name.startsWith(".\\")) {
            name = name.substring(2);
        }
        int start = 0;
        while (start < name.length() && (name.charAt(start) == '/' || name.charAt(start) == '\\')) {
            ++start;
        }
        if (start > 0) {
            name = name.substring(start);
        }
        return name.replace('\\', '/');
    }

    public final boolean hasEntry(String name) {
        name = normalizeName(name);
        return this.entryMap.containsKey(name);
    }

    public final byte[] readEntryData(String name) throws IOException {
        name = normalizeName(name);
        DirectoryEntry[] entryOut = new DirectoryEntry[1];
        if (!FileExtensions.tryGetValue(this.entryMap, name, entryOut)) {
            throw new FileNotFoundException();
        }
        DirectoryEntry entry = entryOut[0];
        // The local header is read again because its own name and extra lengths decide where the
        // entry data starts.
        this.stream.seek(entry.localHeaderOffset, 0);
        this.reader.readInt(); // signature
        LocalHeader base = new LocalHeader();
        this.reader.readShort(); // version needed to extract
        this.reader.readShort(); // flags
        base.method = this.reader.readShort();
        this.reader.readShort(); // time
        this.reader.readShort(); // date
        this.reader.readInt(); // crc
        base.compressedSize = this.reader.readInt();
        this.reader.readInt(); // uncompressed size
        short nameLength = this.reader.readShort();
        short extraLength = this.reader.readShort();
        byte[] nameData = this.reader.readBytes(nameLength);
        StandardCharsets.UTF_8.decode(ByteBuffer.wrap(nameData));
        if (extraLength > 0) {
            this.reader.readBytes(extraLength);
        }
        // A local header with zero size and method 0 takes both values from the central directory
        // record.
        if (base.compressedSize == 0 && base.method == 0) {
            base.compressedSize = entry.compressedSize;
            base.method = entry.compressionMethod;
        }
        // If both are still zero after that fallback, the entry is an empty stored entry and is
        // returned without reading.
        if (base.compressedSize == 0 && base.method == 0) {
            return new byte[0];
        }
        if (base.method != 8 && base.method != 0) {
            throw new UnsupportedOperationException();
        }
        // The read length comes from the central directory size, which may be the ZIP64 value, not
        // from the local header.
        byte[] data = new byte[(int) entry.compressedSize];
        this.stream.read(data, 0, data.length);
        switch (base.method) {
            case 0:
                return data;
            case 8:
                // Method 8 data in ZIP has no zlib header, so it is inflated as raw deflate.
                return CompressionUtil.inflateRaw(data);
        }
        throw new UnsupportedOperationException(ErrorMessages.unsupportedCompressionMethod());
    }

    /**
     * Linear scan over the raw stored names without normalizeName, returning the first match in
     * archive order or null.
     */
    final ArchiveEntry findEntry(String name) {
        for (ArchiveEntry entry : this.entries) {
            if (FileExtensions.areEqual((Object) entry.getName(), (Object) name)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public final void close() throws IOException {
        if (!this.leaveOpen) {
            this.stream.close();
        }
    }
}
