/*
 * Serves the bytes of a Stream through a 1024-byte buffer as a Reader, turning each byte into one
 * char in the range 0..255 with no charset decoding. read() refills the buffer whenever bufferPos
 * reaches bufferLength. getPosition and seek both work out where the buffer starts from the
 * stream's current offset, so other code must not move the stream while this reader holds buffered
 * bytes.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

final class BufferedStreamReader extends java.io.Reader implements java.io.Closeable
{
    private Stream stream;

    private byte[] buffer;

    private int bufferPos;

    private int bufferLength;

    public BufferedStreamReader(Stream stream)
    {
        this.buffer = new byte[1024];
        this.stream = stream;
        this.bufferPos = 0;
        this.bufferLength = 0;
    }

    @Override
    public final int read() throws java.io.IOException
    {
        if (this.bufferPos >= this.bufferLength)
        {
            this.bufferPos = 0;
            this.bufferLength = this.stream.read(this.buffer, 0, this.buffer.length);
        }

        if (this.bufferLength == 0)
        {
            return -1;
        }
        else
        {
            int b = this.buffer[this.bufferPos++];
            // The mask turns the signed byte into 0..255, so a byte 0xFF comes back as 255 and
            // never collides with the -1 end marker.
            return b & 255;
        }

    }

    @Override
    public final int read(char[] buffer, int offset, int length) throws java.io.IOException
    {
        int curPos = offset;
        int acc = 0;
        while (acc < length)
        {
            int ch = this.read();
            if (ch == -1)
            {
                break;
            }
            buffer[curPos++] = (char)ch;
            acc++;
        }
        // Reader contract: the count read, or -1 at the end of input.
        return acc == 0 && length > 0 ? -1 : acc;
    }

    public final long getPosition() throws java.io.IOException
    {
        long position = this.stream.seek(0, 1);
        long bufferRestBytes = this.bufferLength - this.bufferPos;
        // Subtracts the bytes fetched but not yet handed out: after a 1024-byte refill with the
        // stream at 1024 and bufferPos at 100, the result is 100.
        return position - bufferRestBytes;
    }

    public final void seek(long position) throws java.io.IOException
    {
        long current = this.stream.seek(0, 1);
        long rewindPos = current - this.bufferLength;
        // The buffer holds stream bytes rewindPos to current-1. With current 2048 and bufferLength
        // 1024, targets 1024..2047 qualify, and seeking to 1500 sets bufferPos to 476 without
        // touching the stream.
        boolean dataInsideBuff = position >= rewindPos && position < current;
        if (dataInsideBuff)
        {
            this.bufferPos = (int)(position - rewindPos);
        }
        else
        {
            // Otherwise the buffer is discarded, so the next read() refills from the new stream
            // offset.
            this.bufferLength = 0;
            this.bufferPos = 0;
            this.stream.seek(position, 0);
        }

    }

    @Override
    public final String toString()
    {
        try
        {
            return String.format("[Lexer:0x%s-%s+%s=0x%s]", Long.toString(this.stream.seek(0, 1)), this.bufferLength, this.bufferPos, Long.toString(this.getPosition()));
        }
        catch (Exception e)
        {
            return "???";
        }
    }

    @Override
    public final void close() throws java.io.IOException
    {
        this.stream.close();
    }
}
