/*
 * Decodes an XZ container as a forward-only input stream, handing each block's data to an
 * LzmaInputStream. read runs a state machine: 0 before the stream header is checked, 1 when the
 * next block header is due, 2 while a block is being decoded, and 3 once input is finished, after
 * which read returns 0.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

final class XzInputStream extends Stream {
    private static final byte magic[] = {(byte) 0xFD, '7', 'z', 'X', 'Z', 0x00};
    private int state = 0;
    private Stream source;
    private LzmaInputStream blockDecoder;
    private BinaryReader indexReader;
    private byte buffer[] = new byte[10];

    /**
     * When true, a short block header body, a header CRC mismatch or an unsupported filter ends
     * decoding quietly instead of raising IllegalStateException, and set reserved flag bits are
     * ignored.
     */
    private boolean lenient;

    public XzInputStream(Stream input, boolean lenient) {
        this.source = input;
        this.indexReader = new BinaryReader(input);
        this.lenient = lenient;
    }

    @Override
    public final int read(byte[] buffer, int offset, int count) throws IOException {
        try {
            switch (this.state) {
                // Checks the six magic bytes, then the two stream-flag bytes against the CRC32
                // that follows them. The first flag byte and the upper nibble of the second must
                // be zero, and the lower nibble, the check type, must be 0, 1 or 4.
                case 0:
                    byte[] h = new byte[6];
                    byte[] f = new byte[2];
                    this.source.read(h);
                    if (!java.util.Arrays.equals(h, XzInputStream.magic))
                        throw new IllegalStateException("Input is not a valid XZ stream.");
                    this.source.read(f);
                    this.source.read(this.buffer, 0, 4);
                    if ((BinaryReader.readInt(this.buffer, 0) & 0xFFFFFFFFL) != (Crc32.checksum(f)
                            & 0xFFFFFFFFL))
                        throw new IllegalStateException("Invalid XZ header");
                    int type = (byte) (0xFF & (f[1] & 0xF));
                    if ((0xFF & (f[1] & 0xF0)) != 0x00 || (0xFF & f[0]) != 0)
                        throw new IllegalStateException("Invalid XZ version");
                    switch (type) {
                        case 0:
                        case 1:
                        case 4:
                            this.state = 1;
                            if (!readBlockHeader()) {
                                this.state = 3;
                                return 0;
                            }
                            break;
                        default:
                            throw new UnsupportedOperationException("Unsupported XZ checksum type.");

                    }
                    break;
                case 1:
                    if (!readBlockHeader()) {
                        this.state = 3;
                        return 0;
                    }
                    break;
                case 3:
                    return 0;
            }
            // State 2 has no case above, so it reaches this point directly. A result shorter than
            // count means input ran out, so later calls return 0.
            int bytesRead;
            if ((bytesRead = readInto(buffer, offset, count)) < count) {
                this.state = 3;
            }
            return bytesRead;

        } catch (IOException ex) {
            throw ex;
        } catch (InvalidParameterException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Keeps pulling from the block decoder until count bytes are read. When a block returns fewer
     * bytes than asked, that block is treated as finished and the next block header is parsed;
     * reading stops once none follows.
     */
    private int readInto(byte[] buffer, int offset, int count) throws IOException, InvalidParameterException {
        int totalBytesRead = 0;
        while (totalBytesRead < count) {
            int remainingBytes = count - totalBytesRead;
            int bytesRead = blockDecoder.read(buffer, offset + totalBytesRead, remainingBytes);
            totalBytesRead += bytesRead;
            if (bytesRead >= remainingBytes) {
                continue;
            }
            this.state = 1;
            if (!readBlockHeader()) {
                this.state = 3;
                break;
            }
        }
        return totalBytesRead;
    }

    /**
     * A zero first byte marks the start of the XZ index rather than another block, so false here
     * means no blocks remain.
     */
    private boolean readBlockHeader() throws IOException, InvalidParameterException {
        int headerByte;
        if ((headerByte = this.source.readByte()) == 0) {
            return false;
        }
        // The first byte gives the header size in four-byte units minus one. For example, a byte
        // of 2 gives (2 + 1) << 2 = 12 bytes, of which 8 go into header and the last 4 are the
        // CRC32 read below.
        int headerSize = (headerByte + 1) << 2;
        byte[] header = new byte[headerSize - 4];
        header[0] = (byte) headerByte;
        int read = this.source.read(header, 1, headerSize - 5);
        if (read != headerSize - 5) {
            if (this.lenient)
                return false;
            throw new IllegalStateException("XZ end reached unexpectedly");
        }
        long checksum = readChecksum() & 0xFFFFFFFFL;
        if (checksum != (Crc32.checksum(header) & 0xFFFFFFFFL)) {
            if (this.lenient)
                return false;
            throw new IllegalStateException("XZ block header currpted.");
        }
        byte flags = header[1];
        // The low two flag bits hold the filter count minus one, so 0 means one filter and 3 means
        // four.
        int filterCount = (0xFF & (byte) (flags & 0x3)) + 1;
        if ((0xFF & (byte) (flags & 0x3C)) != 0) {
            if (!this.lenient)
                throw new IllegalStateException("Invalid XZ implementation");
        }
        int ptr = 2;
        // Stored compressed and uncompressed sizes are multi-byte values in the header before the filters.
        if ((0xFF & (byte) (flags & 0x40)) != 0)
            while ((header[ptr++] & 0x80) != 0) ;
        if ((0xFF & (byte) (flags & (~0x7F))) != 0)
            while ((header[ptr++] & 0x80) != 0) ;
        // Each filter entry is an id byte, a property-length byte and that many property bytes.
        // Only the first property byte of the last filter is kept, and it is the sole property
        // passed to the LZMA decoder.
        int filterProperties = 0;
        for (int i = 0; i < filterCount; i++) {
            // only the LZMA2 filter (id 0x21) is supported
            if ((0xFF & header[ptr++]) != 0x21) {
                if (this.lenient)
                    return false;
                throw new IllegalStateException("Unsupported XZ filter");
            }
            int len = 0xFF & header[ptr++];
            filterProperties = 0xFF & header[ptr];
            ptr += len;
        }
        this.blockDecoder = new LzmaInputStream(new byte[]{(byte) filterProperties}, this.source);
        this.state = 2;
        return true;
    }


    private long readMultiByte(int limit) throws IOException {
        byte b = (byte) this.indexReader.readUnsignedByte();
        long value = b & 0x7F;
        while ((b & 0x80) != 0) {
            if ((b = (byte) this.indexReader.readUnsignedByte()) == 0)
                throw new IllegalStateException();
            value |= (long) (b & 0x7F);
        }
        return value;
    }

    private long readSize() throws IOException {
        return this.readMultiByte(9);
    }

    private int readChecksum() throws IOException {
        int l;
        if ((l = this.source.read(this.buffer, 0, 4)) != 4)
            throw new IllegalStateException("Unexpected end of file reached.");
        return (BinaryReader.readInt(this.buffer, 0));
    }


    /**
     * The stream only reads forward: seeking, resizing, writing, flushing and querying the length
     * all throw UnsupportedOperationException.
     */
    @Override
    public final long seek(long offset, int whence) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setLength(long value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void flush() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final long getLength() {
        throw new UnsupportedOperationException();
    }
}
