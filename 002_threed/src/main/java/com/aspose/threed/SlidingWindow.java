/*
 * Holds a circular buffer of recently written bytes, so output can be rebuilt from single bytes
 * and from copies of earlier bytes at a given distance. Bytes pass to an output stream each time
 * the buffer end is reached. setWindowSize must run first to allocate the buffer and reset every
 * counter. copyMatch stops at the limit set by setTarget and records what is left, which
 * repeatPending resumes once the limit is raised.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

final class SlidingWindow
{
    byte[] buffer;
    int windowSize = 0;
    /**
     * Next slot to fill; it wraps to 0 after a flush at the buffer end.
     */
    int writePos;
    /**
     * Start of bytes not yet passed to output; flush writes from here to writePos.
     */
    int flushPos;
    private Stream output;
    /**
     * Length of the last copy left unwritten when the target was reached, paired with
     * lastDistance.
     */
    private int pendingLength;
    private int lastDistance;
    public long totalWritten;
    public long targetLength;

    public final void setWindowSize(int size)
    {
        // A new size allocates a zeroed buffer. The same size keeps the old bytes and zeroes only
        // the last one, which is the byte byteAt(0) reads before anything is written.
        if (this.windowSize != size)
        {
            this.buffer = new byte[size];
        }
        else
        {
            this.buffer[size - 1] = (byte) (0);
        }
        this.windowSize = size;
        this.writePos = 0;
        this.flushPos = 0;
        this.pendingLength = 0;
        this.lastDistance = 0;
        this.totalWritten = 0;
        this.targetLength = 0;
    }

    public final boolean primeFromStream(Stream stream) throws IOException
    {
        long length = stream.getLength();
        // Only the last windowSize bytes can be referenced, so priming reads just the stream's
        // tail: a 10-byte stream with a 4-byte window starts at offset 6.
        long remaining = length < this.windowSize ? length : this.windowSize;
        stream.seek(length - remaining, 0);
        this.writePos = 0;
        this.flushPos = 0;
        while (remaining > 0)
        {
            int chunk = this.windowSize - this.writePos;
            if (remaining < chunk)
            {
                chunk = (int) remaining;
            }
            int read = stream.read(this.buffer, this.writePos, chunk);
            // A zero-byte read before the tail is loaded reports failure.
            if (read == 0)
            {
                return false;
            }
            remaining -= 0xFFFFFFFFL & read;
            this.writePos += read;
            // flushPos follows writePos, so primed bytes are never flushed to output again.
            this.flushPos += read;
            if (this.writePos == this.windowSize)
            {
                this.writePos = 0;
                this.flushPos = 0;
            }
        }
        return true;
    }

    public final void flush() throws IOException
    {
        int pending = this.writePos - this.flushPos;
        // Nothing is written when no output is set or no new bytes exist; positions are then left
        // unchanged.
        if (pending == 0 || this.output == null)
        {
            return;
        }
        this.output.write(this.buffer, this.flushPos, pending);

        if (this.writePos >= this.windowSize)
        {
            this.writePos = 0;
        }
        this.flushPos = this.writePos;
    }

    public final void copyMatch(int distance, int length) throws IOException
    {
        // Distance 0 is the byte just written: with writePos 2 in an 8-byte window, distance 3
        // gives -2, wrapped to slot 6. Bytes are copied one at a time, so a copy may overlap its
        // own output; distance 0 with length 5 repeats the last byte five times.
        int src = this.writePos - distance - 1;
        if (src >= this.windowSize)
        {
            src -= this.windowSize;
        }
        if (src < 0)
        {
            src += this.windowSize;
        }
        while (length > 0 && this.totalWritten < this.targetLength)
        {
            if (src >= this.windowSize)
                src = 0;
            this.buffer[this.writePos++] = this.buffer[src++];
            this.totalWritten += 1;
            if (this.writePos >= this.windowSize)
                this.flush();
            length -= 1;
        }
        // The left-over length is zero if the copy finished; otherwise repeatPending completes it
        // later.
        this.pendingLength = length;
        this.lastDistance = distance;
    }

    public final void writeByte(byte value) throws IOException
    {
        this.buffer[this.writePos++] = value;
        this.totalWritten += 1;
        if (this.writePos >= this.windowSize)
            this.flush();
    }

    public final byte byteAt(int distance)
    {
        // Same distance rule as copyMatch; for non-negative distances the index cannot pass the
        // buffer end.
        int idx = this.writePos - distance - 1;
        if (idx < 0)
        {
            idx += this.windowSize;
        }
        return this.buffer[idx];
    }

    public final void setTarget(long length)
    {
        // The limit counts from bytes already written, so setTarget(100) allows 100 more bytes.
        // Only copyMatch checks it; writeByte does not.
        this.targetLength = this.totalWritten + length;
    }

    public final boolean hasPending()
    {
        if (this.pendingLength > 0)
        {
            return true;
        }
        return false;
    }

    public final void repeatPending() throws IOException
    {
        if (this.pendingLength > 0)
        {
            this.copyMatch(this.lastDistance, this.pendingLength);
        }
    }
}
