/*
 * Holds one property record: an int type, an int payload of dataLength bytes, and an optional map
 * of string or byte-array properties. readFrom builds it from a U3dBinaryReader or a raw Stream,
 * and write emits the same layout: type, padded data length, property section length, the payload
 * words, then the property section padded to four bytes. The section holds a count, then for each
 * entry a type flag, a length-prefixed key and either a string or length-prefixed bytes; bit 0 of
 * the flag marks bytes.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;

final class PropertyGroup {
    int type;
    int[] data;
    /**
     * The byte length as read or set; data holds it rounded up to whole ints.
     */
    int dataLength;
    private HashMap<String, Object> properties;

    public PropertyGroup(Charset charset) {
        this.charset = charset;
    }

    public final void write(Stream rawStream) throws java.io.IOException {
        try (var stream = new StreamDataOutput(rawStream)) {
            var dataSection = serializeProperties();
            // Rounds up to a multiple of four: length 10 gives padding 2 and a written length of
            // 12, while length 12 gives 0.
            int padding = (4 - (dataLength & 0x3)) & 3;
            int dataLength = this.dataLength + padding;
            stream.writeInt(type);
            stream.writeInt(dataLength);
            stream.writeInt(dataSection.length);
            // Writes dataLength / 4 words from data, so data must hold at least that many.
            for (int i = 0; i < ((0xFFFFFFFFL) & dataLength >>> 2); i++) {
                stream.writeInt(data[i]);
            }
            stream.write(dataSection);
            // Zero bytes align the property section, so a 13-byte section gets 3.
            stream.write(new byte[(4 - (dataSection.length & 0x3)) & 3]);
        }
    }

    private byte[] serializeProperties() throws java.io.IOException {
        // An empty map writes a section length of zero, which the readers take to mean no
        // properties.
        if (properties == null || properties.size() == 0) {
            return EMPTY_BYTES;
        }
        try (var dataSectionStream = new MemoryStream()) {
            try (var dataSectionWriter = new StreamDataOutput(dataSectionStream)) {
                dataSectionWriter.writeInt(properties.size());
                for (var prop : properties.entrySet()) {
                    int type = 0;
                    // Byte arrays get flag 1; everything else gets 0 and is cast to String.
                    if (prop.getValue() instanceof byte[] || prop.getValue() instanceof Byte[]) {
                        type = 1;
                    }
                    dataSectionWriter.writeInt(type);
                    writeString(dataSectionWriter, prop.getKey());
                    if (type == 0) {
                        writeString(dataSectionWriter, (String) prop.getValue());
                    } else {
                        byte[] ba = (byte[]) prop.getValue();
                        dataSectionWriter.writeInt(ba.length);
                        dataSectionWriter.write(ba);
                    }
                }
            }
            return dataSectionStream.toArray();
        }
    }

    private Charset charset;

    private void writeString(StreamDataOutput stream, String s) throws java.io.IOException {
        // Strings are encoded in the group's charset and written after a 16-bit byte-length
        // prefix.
        byte[] data = com.aspose.threed.utils.BitUtils.toBytes(charset.encode(s));
        stream.writeShort((short) data.length);
        stream.write(data);
    }

    public static PropertyGroup readFrom(U3dBinaryReader reader) {
        PropertyGroup pg = new PropertyGroup(reader.getCharset());
        pg.type = reader.readInt();
        int dataLength = reader.readInt();
        pg.dataLength = dataLength;
        // The payload is read as the padded length / 4 ints, while pg.dataLength keeps the length
        // as stored.
        int padding = (4 - (dataLength & 0x3)) & 3;
        dataLength += padding;
        int propertiesSize = reader.readInt();
        pg.data = new int[dataLength >>> 2];
        for (int i = 0; i < pg.data.length; i++) {
            pg.data[i] = reader.readInt();
        }
        // A zero section length means no map, and properties stays null.
        if (((0xFFFFFFFFL) & propertiesSize) > 0) {
            pg.properties = new HashMap<String, Object>();
            int count = reader.readInt();
            for (int i = 0; i < ((0xFFFFFFFFL) & count); i++) {
                int type = reader.readInt();
                String key = reader.readString();
                if ((type & 1) != 1) {
                    String value = reader.readString();
                    pg.properties.put(key, value);
                } else {
                    byte[] data = new byte[reader.readInt()];
                    reader.readBytes(data);
                    pg.properties.put(key, data);
                }
            }
            // Aligns the reader again after the property section.
            reader.skipPadding();
        }
        return pg;
    }

    private static final byte[] EMPTY_BYTES = new byte[0];

    public static PropertyGroup readFrom(Charset charset, Stream stream) throws java.io.IOException {
        stream.seek(0L, 1);
        PropertyGroup pg = new PropertyGroup(charset);
        byte[] buffer = new byte[4];
        pg.type = readInt(buffer, stream);
        int dataLength = readInt(buffer, stream);
        pg.dataLength = dataLength;
        int padding = (4 - (dataLength & 0x3));
        padding &= 0x3;
        dataLength += padding;
        int propertiesSize = readInt(buffer, stream);
        // Padding for the property section is derived from its declared length and is applied only
        // after the entries are read.
        padding = (4 - (propertiesSize & 0x3));
        padding &= 0x3;
        pg.data = new int[dataLength >>> 2];
        for (int i = 0; i < pg.data.length; i++) {
            pg.data[i] = readInt(buffer, stream);
        }
        if (((0xFFFFFFFFL) & propertiesSize) > 0) {
            pg.properties = new HashMap<String, Object>();
            int count = readInt(buffer, stream);
            for (int i = 0; i < ((0xFFFFFFFFL) & count); i++) {
                int type = readInt(buffer, stream);
                String key = readString(buffer, charset, stream);
                if ((type & 1) != 1) {
                    String value = readString(buffer, charset, stream);
                    pg.properties.put(key, value);
                } else {
                    byte[] data = new byte[readInt(buffer, stream)];
                    stream.read(data, 0, data.length);
                    pg.properties.put(key, data);
                }
            }
            stream.seek(padding, 1);
        }
        return pg;
    }

    private static String readString(byte[] buffer, Charset charset, Stream stream) throws java.io
            .IOException {
        stream.read(buffer, 0, 2);
        // A 16-bit length prefix is read, then that many bytes are decoded with the given charset.
        int len = BinaryReader.readShort(buffer, 0);
        buffer = new byte[len];
        stream.read(buffer, 0, len);
        return charset.decode(ByteBuffer.wrap(buffer)).toString();
    }

    private static int readInt(byte[] buffer, Stream stream) throws java.io.IOException {
        // Only a read that returns 0 bytes raises EOFException.
        if (stream.read(buffer, 0, 4) == 0) {
            throw new EOFException();
        }
        return BinaryReader.readInt(buffer, 0);
    }
}
