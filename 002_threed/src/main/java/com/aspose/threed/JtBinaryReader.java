/*
 * Reads JT file primitives on top of an endian-aware binary reader: GUIDs, version-dependent sizes
 * and flags, length-prefixed UTF-16 strings, float vectors and count-prefixed arrays. setVersion
 * must run before readSize or readFlag, since both read the stored version, and setVersion also
 * picks the decoder tables. A reader over another stream can be built from an existing one to
 * inherit its version, tables and byte order. The GUID and string buffers are scratch space owned
 * by each reader and reused on every call.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

final class JtBinaryReader extends EndianBinaryReader
{
    private Version version;

    /**
     * Decoder tables picked by setVersion and shared with readers built from this one.
     */
    private PredictiveDecoder parser;

    private Logger context;

    public final Logger getContext()
    {
        return this.context;
    }

    private byte[] guidBytes;

    private StringBuilder stringBuffer;

    public JtBinaryReader(Stream stream, Logger context)
    {
        super(stream);
        initBuffers();
        this.context = context;
    }

    /**
     * Copies version, tables and byte order from other, so data in the new stream is decoded the
     * same way.
     */
    public JtBinaryReader(JtBinaryReader other, Stream stream, /* Position */long position)
    {
        super(stream);
        initBuffers();
        this.version = other.version;
        this.parser = other.parser;
        this.littleEndian = other.littleEndian;
    }

    public final Version getVersion()
    {
        return version;
    }

    public final void setVersion(Version value)
    {
        this.version = value;
        // Major version 8 selects PrimaryTables; every other major version selects
        // SecondaryTables.
        if (this.version.getMajor() == 8)
        {
            this.parser = PrimaryTables.instance;
        }
        else
        {
            this.parser = SecondaryTables.instance;
        }
    }

    public final UUID readGuid() throws IOException
    {
        // Relies on readInt and readShort leaving the bytes they just read in buffer, so the GUID
        // is built from a 4-byte, two 2-byte and one 8-byte group, 16 bytes in all.
        this.readInt();
        guidBytes[0] = buffer[0];
        guidBytes[1] = buffer[1];
        guidBytes[2] = buffer[2];
        guidBytes[3] = buffer[3];
        this.readShort();
        guidBytes[4] = buffer[0];
        guidBytes[5] = buffer[1];
        this.readShort();
        guidBytes[6] = buffer[0];
        guidBytes[7] = buffer[1];
        this.readRange(guidBytes, 8, 8);
        return ArrayConverter.toUuid(guidBytes);
    }

    public final long readSize() throws IOException
    {
        // Sizes take 8 bytes from major version 10 on and 4 bytes before it.
        if (this.version.getMajor() >= 10)
        {
            return this.readLong();
        }
        else
        {
            return this.readInt();
        }
    }

    public final BoundingBox readBoundingBox() throws IOException
    {
        FVector3 t1 = this.readVector3();
        FVector3 t2 = this.readVector3();
        return new BoundingBox(new Vector3(t1), new Vector3(t2));
    }

    public final FVector3 readVector3() throws IOException
    {
        float x = this.readFloat();
        float y = this.readFloat();
        float z = this.readFloat();
        return new FVector3(x, y, z);
    }

    public final FVector2 readVector2() throws IOException
    {
        float x = this.readFloat();
        float y = this.readFloat();
        return new FVector2(x, y);
    }

    public final String readString() throws IOException
    {
        int length = 0;
        // A length of -1 stands for a null string rather than an empty one.
        if ((length = this.readInt()) == -1)
        {
            return null;
        }
        else if (length > 1024 * 1024)
        {
            // Lengths above 1048576 characters are rejected before any buffer grows.
            throw new com.aspose.threed.ImportException(com.aspose.threed.StringTable.getString6());
        }
        stringBuffer.ensureCapacity(length);
        stringBuffer.setLength(0);
        char ch = 0;
        int stringTerminator = -1;
        // All length units are consumed even after a zero char, so the stream stays aligned; for
        // example length 5 with chars a, b, 0, c, 0 returns "ab" and uses 10 bytes.
        for (int i = 0; i < length; i++)
        {
            if ((ch = (char) this.readUShort()) == 0 && stringTerminator == -1)
            {
                stringTerminator = i;
            }
            stringBuffer.append(ch);
        }
        if (stringTerminator != -1)
        {
            stringBuffer.setLength(stringTerminator);
        }
        return stringBuffer.toString();
    }

    public final int[] readIntArray(IndexReader reader, PredictorKind kind) throws IOException
    {
        return reader.readIndices(this, kind);
    }

    public final int[] readIntArrayCopy(IndexReader reader, PredictorKind kind) throws IOException
    {
        // Returns a fresh array, so changing it leaves the array from readIndices untouched.
        int[] arr = reader.readIndices(this, kind);
        int[] ret = new int[arr.length];
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = arr[i];
        }
        return ret;
    }

    public final int[] readInts() throws IOException
    {
        int count = this.readInt();
        checkArrayCount(count);
        // Capacity starts at no more than 1024 and doubles, capped at count, so a huge declared
        // count only allocates as values actually arrive; for count 3000 the sizes are 1024, 2048,
        // 3000, and a count of 0 gives an empty array.
        int[] arr = new int[Math.min(count, 1024)];
        for (int i = 0; i < count; i++)
        {
            if (i == arr.length)
            {
                // Long arithmetic keeps the doubled length from overflowing int before the cap
                // applies.
                arr = Arrays.copyOf(arr, (int) Math.min((long) count, (long) arr.length * 2));
            }
            arr[i] = this.readInt();
        }
        return arr;
    }

    public final float[] readFloats() throws IOException
    {
        int count = this.readInt();
        checkArrayCount(count);
        float[] arr = new float[Math.min(count, 1024)];
        for (int i = 0; i < count; i++)
        {
            if (i == arr.length)
            {
                arr = Arrays.copyOf(arr, (int) Math.min((long) count, (long) arr.length * 2));
            }
            arr[i] = this.readFloat();
        }
        return arr;
    }

    private static void checkArrayCount(int count) throws ImportException
    {
        // Negative counts fail here instead of reaching the array allocation.
        if (count < 0)
        {
            throw new com.aspose.threed.ImportException("Invalid array length " + count);
        }
    }

    /**
     * Reads two consecutive ints.
     */
    public final int[] readIntPair() throws IOException
    {
        int[] arr = new int[2];
        arr[0] = this.readInt();
        arr[1] = this.readInt();
        return arr;
    }

    public final Vector4 readVector4() throws IOException
    {
        Vector4 ret = new Vector4();
        ret.x = this.readFloat();
        ret.y = this.readFloat();
        ret.z = this.readFloat();
        ret.w = this.readFloat();
        return ret;
    }

    /**
     * Reads the version number that opens the section after an element list.
     */
    public final short readSectionSeparator() throws IOException
    {
        return readShort();
    }

    public final boolean isEndOfStream() throws IOException
    {
        // True once the position reaches or passes the stream length.
        return getStream().getPosition() >= getStream().getLength();
    }

    public final int readFlag() throws IOException
    {
        // Version 10 stores flags in one unsigned byte (0 to 255); every other version uses 16
        // bits.
        if (this.version.getMajor() == 10)
        {
            return this.readByte() & 0xFF;
        }
        return this.readShort();
    }

    /**
     * Both constructors call this so each reader gets its own buffers.
     */
    private void initBuffers()
    {
        try
        {
            guidBytes = new byte[16];
            stringBuffer = new StringBuilder();
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
