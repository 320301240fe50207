/*
 * Indexes a packed classpath resource and loads its entries on demand. The constructor reads a
 * little-endian header, which holds a 0xAC3D magic and an entry count, followed by one flags word
 * and one offset per entry. getResource reopens the resource for each uncached load and decrypts
 * and inflates the bytes as the entry's flags say. It then returns a UTF-8 string or a byte array,
 * depending on the entry's type.
 */
package com.aspose.threed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class ResourceTable
{

    final class ResourceEntry
    {
        public int offset;
        public int length;
        public byte flags;
        public byte type;
        public Object cachedValue;
    }

    private ResourceEntry[] entries;
    private String resourceName;
    private int headerSize;
    private ClassLoader classLoader;

    public ResourceTable(String resource)
    {
        resourceName = resource;
        classLoader = this.getClass().getClassLoader();
        try (InputStream stream = classLoader.getResourceAsStream(resource)) {
            // magic number of the resource file
            if (readShort(stream) != 0xAC3D)
                throw new IOException("Invalid resource header");
            int header_entryCount = readShort(stream);
            entries = new ResourceEntry[header_entryCount];
            // entry offsets are relative to the end of the entry table
            this.headerSize = 4 + (header_entryCount << 3);
            // Each entry is two 4-byte ints, which is why headerSize adds 8 per entry after the 4
            // header bytes; with 3 entries it is 28.
            for (int i = 0; i < header_entryCount; i++) {
                entries[i] = new ResourceEntry();
                int flags = readInt(stream);
                // The flags word packs three fields: the low byte is the flags, bits 8-11 the
                // type, and the bits above them the length. For example, 0x00012105 gives flags 5,
                // type 1 and length 18.
                entries[i].flags = (byte) flags;
                entries[i].type = (byte) ((flags >> 8) & 0xF);
                entries[i].length = flags >> 12;
                entries[i].offset = readInt(stream);
                entries[i].offset += this.headerSize;
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static int readShort(InputStream stream)
            throws IOException
    {
        int b1 = stream.read();
        int b2 = stream.read();
        // Little-endian: bytes 0x3D then 0xAC give 0xAC3D.
        return b2 << 8 | b1;
    }

    private static int readInt(InputStream stream)
            throws IOException
    {
        int b1 = stream.read();
        int b2 = stream.read();
        int b3 = stream.read();
        int b4 = stream.read();
        return b4 << 24 | b3 << 16 | b2 << 8 | b1;
    }

    public final Object getResource(int index)
    {
        // Only entries with flag bit 4 are cached, so the others are reloaded from the resource on
        // every call.
        if (entries[index].cachedValue != null)
            return entries[index].cachedValue;
        synchronized (this) {
            try {
                Object obj = loadResource(index);
                if ((entries[index].flags & 4) != 0) {
                    entries[index].cachedValue = obj;
                }
                return obj;
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    private Object loadResource(int index)
            throws IOException
    {
        try (InputStream stream = classLoader.getResourceAsStream(resourceName)) {
            stream.skip(entries[index].offset);
            byte[] data = new byte[entries[index].length];
            int position = 0;
            int remain = data.length;
            while (remain > 0) {
                int read = stream.read(data, position, remain);
                position += read;
                remain -= read;
            }

            byte flags = entries[index].flags;
            // Decryption runs before inflation, so bit 2 applies to the stored bytes and bit 1 to
            // the decrypted ones.
            if ((flags & 2) == 2)
                data = StringTable.decrypt(data, 5);
            if ((flags & 1) == 1)
                data = CompressionUtil.inflate(data);

            switch (entries[index].type)
            {
                case 0: //ResourceTypeString
                    return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(data)).toString();
                case 1: //ResourceTypeByte
                    return data;
            }
            // Any type other than 0 or 1 ends in this exception.
            throw new IllegalStateException("Unsupported resource type");
        }
    }
}
