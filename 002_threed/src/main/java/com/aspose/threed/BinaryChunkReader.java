/*
 * Reads a binary RVM stream as tagged chunks: readInt decodes a four-character chunk tag, skip
 * consumes the three ints after it, and the other readers decode byte-swapped 32-bit words as
 * indexes, floats, vectors, matrices and word-padded strings. open must run first, because it sets
 * the stream and the BinaryReader that every read uses. readScene walks the header and model
 * chunks, peeking at each tag and seeking back, then copies the names it collects into the scene's
 * asset info.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

final class BinaryChunkReader
        implements RvmReader
{
    private BinaryReader reader;
    private Stream stream;
    private byte[] buffer;
    private boolean ready = false;
    private Charset charset;
    /**
     * Size read by the most recent skip(); skipChunk seeks by it, so skip must run first.
     */
    private int chunkSize;

    @Override
    public final void open(Stream stream, Charset charset)
    {
        this.stream = stream;
        this.charset = charset;
        this.reader = new BinaryReader(stream);
    }

    @Override
    public final int readInt()
            throws IOException
    {
        reader.readFully(buffer, 0, 4);
        // A tag is four words, and the last byte of each word holds one character. If the first
        // word's last byte is zero, that word is discarded and four fresh words are read;
        // otherwise the remaining 12 bytes follow it.
        if (buffer[3] == 0) {
            reader.readFully(buffer, 0, 16);
        }
        else
        {
            reader.readFully(buffer, 4, 12);
        }
        return RvmSections.makeTag((char) buffer[3], (char) buffer[7], (char) buffer[11], (char) buffer[15]);
    }

    @Override
    public final String readString()
            throws IOException
    {
        int words = readIndex();
        // Caps the word count so the shift by two cannot overflow: 536870911 words give 2147483644
        // bytes.
        if (words < 0 || words > (Integer.MAX_VALUE >> 2)) {
            throw new IOException("Invalid string length");
        }
        int size = words << 2;
        byte[] cstring = readBlock(size);
        int len = size;
        // The block is zero-padded to whole words, so the text ends at the first zero byte: 8
        // bytes of "ab" followed by six zeros decode to "ab". With no zero byte, the whole block
        // is used.
        for (int i = 0; i < cstring.length; i++) {
            if (cstring[i] == 0) {
                len = i;
                break;
            }
        }
        return charset.decode(ByteBuffer.wrap(cstring, 0, len)).toString();
    }

    @Override
    public final int readIndex()
            throws IOException
    {
        return swapBytes(reader.readInt());
    }

    @Override
    public final float readFloat()
            throws IOException
    {
        int intBits = readIndex();
        return Float.intBitsToFloat(intBits);
    }

    @Override
    public final Matrix4 readMatrix()
            throws IOException
    {
        Matrix4 matrix4 = Matrix4.getIdentity();
        matrix4.m00 = readFloat();
        matrix4.m01 = readFloat();
        matrix4.m02 = readFloat();

        matrix4.m10 = readFloat();
        matrix4.m11 = readFloat();
        matrix4.m12 = readFloat();

        matrix4.m20 = readFloat();
        matrix4.m21 = readFloat();
        matrix4.m22 = readFloat();

        // Twelve floats fill the 3x3 part row by row and then the translation row; the other cells
        // keep their identity values.
        double translationX = readFloat();
        double translationY = readFloat();
        double translationZ = readFloat();

        matrix4.m30 = translationX;
        matrix4.m31 = translationY;
        matrix4.m32 = translationZ;
        return matrix4;
    }

    @Override
    public final Vector3 readVector()
            throws IOException
    {
        float x = readFloat();
        float y = readFloat();
        float z = readFloat();
        return new Vector3(x, y, z);
    }

    private byte[] readBlock(int size)
            throws IOException
    {
        // Reads in pieces of at most 4096 bytes, so a large declared size does not allocate its
        // whole array up front; a size of 0 yields an empty array.
        byte[] chunk = new byte[Math.min(size, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            reader.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private int swapBytes(int v)
    {
        // Reverses the byte order, so 0x01020304 becomes 0x04030201; the unsigned shift keeps the
        // top byte from sign-extending.
        return (v & 0xff) << 24 | (v & 0xff00) << 8
                | (v & 0xff0000) >>> 8
                | (v & 0xff000000) >>> 24;
    }

    @Override
    public final void skip()
            throws IOException
    {
        chunkSize = readIndex();
        readIndex();
        readIndex();
    }

    public final void skipChunk()
            throws IOException
    {
        stream.seek(chunkSize, 0);
    }

    @Override
    public final void readScene(Scene scene)
            throws IOException
    {
        readInt();
        skip();

        String applicationName = readString();
        String comment = readString();
        readString();
        readString();

        while (true) {
            int cc = readInt();
            stream.seek(-16, 1);
            // The tag is widened as unsigned before it is compared with END_CHUNK; each line
            // before it is appended to comment with no separator.
            if ((0xFFFFFFFFL & cc) == RvmSections.END_CHUNK) {
                break;
            }
            String line = readString();
            comment += line;
        }
        readInt();
        skip();
        String title = readString();
        readString();
        if (scene != null) {
            scene.getAssetInfo().setApplicationName(applicationName);
            scene.getAssetInfo().setComment(comment);
            scene.getAssetInfo().setTitle(title);
        }
    }

    public BinaryChunkReader()
    {
        try {
            buffer = new byte[20];
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void close()
            throws IOException
    {
        stream.close();
    }
}
