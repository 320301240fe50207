/*
 * Reads and writes one metadata block as 32-bit integers: a header of version, byte length and
 * entry-section size, then the raw body words, then an optional key/value section padded to 4
 * bytes. write pads the body length to a word boundary and emits the serialized entries after the
 * body. fromReader and readFrom parse the same layout, either through a U3dDataReader or straight
 * from a Stream with a given charset. Each string is stored as a 16-bit byte count followed by
 * bytes in the block's charset.
 */
package com.aspose.threed;

import com.aspose.threed.utils.BitUtils;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

final class MetadataBlock
{
    private static final byte[] EMPTY_BYTES = new byte[0];
    public MetadataBlock(Charset charset)
    {
        this.charset = charset;
    }

    /**
     * Copied unchanged between the first header int and this field on both reading and writing.
     */
    int version;

    /**
     * Body as 32-bit words; write needs at least (length + padding) / 4 of them, or the loop runs
     * past the end.
     */
    int[] data;
    /**
     * Byte length from the header, which need not be a multiple of 4; padding is derived from it
     * wherever the body is sized.
     */
    int length;
    /**
     * Stays null when the block has no entry section; values are String, or byte[] for binary
     * entries.
     */
    private HashMap<String, Object> entries;
    private Charset charset;

    /**
     * Header first, then body words, then the entry bytes and their padding, so readers can size
     * the body before reaching the entries.
     */
    public final void write(Stream stream) throws IOException
    {
        try (BinaryWriter writer = new BinaryWriter(stream))
        {
            byte[] metadataBuffer = serializeEntries();
            // a metadata block is aligned at 4 byte boundary
            int misalignment = (4 - (this.length & 0x03)) & 0x3;
            int dataLength = (this.length + misalignment) >>> 2;
            writer.writeInt(this.version);
            // The padded length is written, so reading it back always yields zero misalignment.
            writer.writeInt(this.length + misalignment);
            // The third header int is the byte size of the entry section, not an entry count;
            // readers treat any nonzero value as 'entries follow' and readFrom pads by it.
            writer.writeInt(metadataBuffer.length);
            for (int i = 0; i < (dataLength & 0xffffffffL); i++)
            {
                writer.writeInt(this.data[i]);
            }
            writer.write(metadataBuffer);
            // Zero bytes up to the next multiple of 4, e.g. 13 entry bytes get 3.
            writer.write(new byte[(4 - (metadataBuffer.length & 0x03)) & 0x3]);
        }
    }

    /**
     * Layout: entry count, then per entry a flag int, the key string, and either a value string
     * (flag 0) or a byte count plus raw bytes (flag 1).
     */
    private byte[] serializeEntries() throws IOException
    {
        // A null or empty map yields zero bytes, so the header's third int is 0 and both readers
        // skip the entry section.
        if (entries == null || entries.size() == 0)
        {
            return EMPTY_BYTES;
        }
        try (MemoryStream metadata = new MemoryStream())
        {
            try (BinaryWriter writer = new BinaryWriter(metadata))
            {
                writer.writeInt(entries.size());
                for (Map.Entry<String, Object> entry : entries.entrySet())
                {
                    int flag = 0;
                    if (entry.getValue() instanceof byte[] || entry.getValue() instanceof Byte[])
                        flag = 1;
                    writer.writeInt(flag);
                    writeString(writer, entry.getKey());
                    if(flag == 0){
                        writeString(writer, (String) entry.getValue());
                    }else{
                        byte[] buffer = (byte[]) entry.getValue();
                        writer.writeInt(buffer.length);
                        writer.write(buffer);
                    }
                }
            }
            return metadata.toArray();
        }
    }

    /**
     * The 16-bit prefix counts encoded bytes, not characters, so multi-byte charsets give a larger
     * prefix than the string length.
     */
    private void writeString(BinaryWriter writer, String value) throws IOException
    {
        byte[] buffer = BitUtils.toBytes(charset.encode(value));
        writer.writeShort((short) buffer.length);
        writer.write(buffer);
    }

    /**
     * The reader's own charset decodes the strings; after the entries, reader.align() restores
     * 4-byte alignment for whatever follows.
     */
    public static MetadataBlock fromReader(U3dDataReader reader)
    {
        MetadataBlock block = new MetadataBlock(reader.getCharset());
        block.version = reader.readInt();
        block.length  = reader.readInt();
        int length = block.length;
        // a metadata block is aligned at 4 bytes boundary
        int misalignment = (4 - (length & 0x03)) & 0x3;
        int totalLength = length + misalignment;
        int dataLength = totalLength >>> 2;
        int entry_count = reader.readInt();
        block.data  = new int[dataLength];
        for (int i = 0; i < block.data.length; i++)
        {
            block.data[i] = reader.readInt();
        }
        // Tested as unsigned, so any nonzero size, even one with the high bit set, means an entry
        // section is present.
        if ((entry_count & 0xFFFFFFFFL) > 0)
        {
            block.entries = new HashMap<String, Object>();
            int count = reader.readInt();
            for (int ei = 0; ei < (count & 0xFFFFFFFFL); ei++)
            {
                int flag = reader.readInt();
                String key = reader.readString();
                // Only bit 0 of the flag is checked; any value with it set is read as binary.
                if ((flag & 1) != 1)
                {
                    String value = reader.readString();
                    block.entries.put(key, value);
                }
                else
                {
                    int len = reader.readInt();
                    byte[] buffer = new byte[len];
                    reader.readBytes(buffer);
                    block.entries.put(key, buffer);
                }
            }
            reader.align();
        }
        return block;
    }

    /**
     * Same parsing as fromReader but on a raw Stream with the charset passed in; all header and
     * entry integers share one 4-byte scratch buffer.
     */
    public static MetadataBlock readFrom(Charset charset, Stream stream) throws IOException
    {
        stream.seek(0, 1);
        MetadataBlock block = new MetadataBlock(charset);
        byte[] intBuffer = new byte[4];
        block.version = readInt32(intBuffer, stream);
        block.length  = readInt32(intBuffer, stream);
        int length = block.length;
        // a metadata block is aligned at 4 bytes boundary
        int misalignment = (4 - (length & 0x03)) & 0x3;
        int totalLength = length + misalignment;
        int entry_count = readInt32(intBuffer, stream);
        // padding skipped after the entries
        int entriesAlignment = (4 - (entry_count & 0x03)) & 0x3;
        int dataLength = totalLength >>> 2;
        block.data  = new int[dataLength];
        for (int i = 0; i < block.data.length; i++)
        {
            block.data[i] = readInt32(intBuffer, stream);
        }
        if ((entry_count & 0xFFFFFFFFL) > 0)
        {
            block.entries = new HashMap<String, Object>();
            int count = readInt32(intBuffer, stream);
            for (int ei = 0; ei < (count & 0xFFFFFFFFL); ei++)
            {
                int flag = readInt32(intBuffer, stream);
                String key = readString(intBuffer, charset, stream);
                if ((flag & 1) != 1)
                {
                    String value = readString(intBuffer, charset, stream);
                    block.entries.put(key, value);
                }
                else
                {
                    int len = readInt32(intBuffer, stream);
                    byte[] buffer = new byte[len];
                    stream.read(buffer, 0, len);
                    block.entries.put(key, buffer);
                }
            }
            // Seeks past that padding so the stream sits on a word boundary after the block.
            stream.seek(entriesAlignment, 1);
        }
        return block;
    }

    /**
     * The length is read as a signed 16-bit value, then that many bytes are decoded with the given
     * charset.
     */
    private static String readString(byte[] intBuffer, Charset charset, Stream stream) throws IOException
    {
        stream.read(intBuffer, 0, 2);
        short len = BitUtils.getInt16(intBuffer, 0);
        byte[] buffer = new byte[len];
        stream.read(buffer, 0, len);
        return charset.decode(ByteBuffer.wrap(buffer)).toString();
    }

    /**
     * Only a zero return from read is treated as end of stream; the four bytes are then decoded by
     * BitUtils.getInt32.
     */
    private static int readInt32(byte[] buffer, Stream stream) throws IOException
    {
        int retval = stream.read(buffer, 0, 4);
        if (retval == 0)
            throw new EOFException();
        return BitUtils.getInt32(buffer, 0);
    }
}
