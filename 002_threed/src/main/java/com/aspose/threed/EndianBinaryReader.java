/*
 * Reads bytes, fixed-size numbers, offsets and strings from a Stream in a switchable byte order. A
 * small last-in first-out pushback array lets isAtEnd, checkEnd, peekByte and pushBack look ahead;
 * every read drains it before touching the stream, position subtracts it and seek clears it.
 * Numbers are gathered in a shared scratch buffer and always decoded as little-endian, after
 * reversing the bytes when the order is big-endian. String readers reuse the same buffer and grow
 * it by doubling.
 */
package com.aspose.threed;

import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

class EndianBinaryReader implements Closeable
{
	private Stream stream;



	/**
	 * Turned off once reaching a MemoryStream's backing array throws SecurityException, so later
	 * segments take the copying path.
	 */
	private boolean fastPathEnabled = true;
	/**
	 * Used as a stack: the byte pushed last is the one readByte returns next.
	 */
	private byte[] pushback = new byte[10];
	private int pushbackCount;

	private Charset charset;

	protected boolean littleEndian = true;
	/**
	 * When true, readOffset reads 8-byte offsets instead of 4-byte unsigned ones.
	 */
	private boolean wideLengths = false;

	public final void setWideLengths(boolean value)
	{
		this.wideLengths = value;
	}

	public final boolean isWideLengths()
	{
		return this.wideLengths;
	}

	public final void setLittleEndian(boolean value)
	{
		this.littleEndian = value;
	}

	final void setByteOrder(Endianness value)
	{
		this.littleEndian = value == Endianness.LITTLE_ENDIAN;
	}

	public final long position() throws IOException
	{
		// Origin 1: relative to the current position.
		return this.stream.seek(0, 1) - pushbackCount;
	}

	public final void seek(long offset) throws IOException
	{
		// Pushed-back bytes belong to the old position and would otherwise be returned after the
		// seek.
		this.pushbackCount = 0;

		// Origin 0: relative to the beginning.
		this.stream.seek(offset, 0);
	}

	/**
	 * Scratch space for numbers and strings; swapBytes and ensureCapacity replace this array, so
	 * no reference to it is kept across calls.
	 */
	protected byte[] buffer = new byte[1024];

	private ByteBuffer le()
	{
		// Wraps the current array on each call because the field may have been swapped or grown
		// since the last one.
		return ByteBuffer.wrap(this.buffer).order(java.nio.ByteOrder.LITTLE_ENDIAN);
	}

	public final boolean isAtEnd() throws IOException
	{
		if (this.pushbackCount > 0)
		{
			return false;
		}
		// The probe byte is pushed back so the next read still sees it.
		int bb = this.stream.readByte();
		if (bb == -1)
		{
			return true;
		}
		else
		{
			this.pushback[this.pushbackCount++] = (byte)bb;
			return false;
		}
	}

	public EndianBinaryReader(Stream input)
	{
		this(input, StandardCharsets.UTF_8);
	}

	public EndianBinaryReader(Stream input, Charset encoding)
	{
		this.stream = input;
		this.charset = encoding;
	}

	/**
	 * At the end of the stream the -1 from the stream becomes byte -1 (0xFF), so callers that must
	 * tell the end apart use isAtEnd or checkEnd first.
	 */
	public final byte readByte() throws IOException
	{
		if(this.pushbackCount > 0){
			return this.pushback[--this.pushbackCount];
		}
		return (byte)this.stream.readByte();
	}

	public final boolean checkEnd() throws IOException
	{
		if (this.pushbackCount > 0)
		{
			return false;
		}
		int bb = this.stream.readByte();
		if (bb == -1)
		{
			return true;
		}
		else
		{
			this.pushback[this.pushbackCount++] = (byte)bb;
			return false;
		}
	}

	public final short readShort() throws IOException
	{
		// Bytes are placed so buffer[0] holds the low byte before the little-endian decode:
		// big-endian input 12 34 gives 0x1234.
		if (this.littleEndian)
		{
			this.buffer[0] = this.readByte();
			this.buffer[1] = this.readByte();
		}
		else
		{
			this.buffer[1] = this.readByte();
			this.buffer[0] = this.readByte();
		}
		return le().getShort(0);
	}

	public final short readUShort() throws IOException
	{
		if (this.littleEndian)
		{
			this.buffer[0] = readByte();
			this.buffer[1] = readByte();
		}
		else
		{
			this.buffer[1] = readByte();
			this.buffer[0] = readByte();
		}
		return le().getShort(0);
	}

	public final int readInt() throws IOException
	{
		// fillBuffer throws unless all four bytes arrive.
		this.fillBuffer(4);
		if (this.littleEndian == false)
		{
			this.swapBytes(4);
		}
		return le().getInt(0);
	}

	public final int readUInt() throws IOException
	{
		this.fillBuffer(4);
		if (this.littleEndian==false)
		{
			this.swapBytes(4);
		}
		return le().getInt(0);
	}

	public final long readLong() throws IOException
	{
		this.fillBuffer(8);

		if (this.littleEndian)
        {
			return le().getLong(0);
		}
        else
        {
			// Big-endian needs no swap here because a freshly wrapped ByteBuffer uses big-endian
			// order by default.
			return ByteBuffer.wrap(this.buffer).getLong(0);
		}
	}

	public final long readULong() throws IOException
	{
		this.fillBuffer(8);
        if (this.littleEndian)
        {
			return le().getLong(0);
		}
		else
		{
			return ByteBuffer.wrap(this.buffer).getLong(0);
		}
	}

	public final float readFloat() throws IOException
	{
		this.fillBuffer(4);

		if (this.littleEndian==false)
		{
			this.swapBytes(4);
		}
		return le().getFloat(0);
	}

	public final double readDouble() throws IOException
	{
		this.fillBuffer(8);

        if (this.littleEndian==false)
		{
			this.swapBytes(8);
		}
		return le().getDouble(0);
	}

	private void fillBuffer(int length) throws IOException
	{
		int read = this.readRange(this.buffer, 0, length);
		if (read != length)
		{
			throw new IOException("Unexpected end of file reached.");
		}
	}

	public final long readOffset() throws IOException
	{
		if (this.wideLengths)
		{
			return this.readULong();
		}
		else
		{
			// Masking makes the 4-byte form unsigned: bytes FF FF FF FF give 4294967295, not -1.
			return this.readUInt() & 0x0FFFFFFFFL;
		}
	}

	private byte[] swapBuffer = new byte[1024];

	/**
	 * Writes the reversed bytes into swapBuffer and exchanges the two array references instead of
	 * copying back; only lengths 4 and 8 are accepted.
	 */
	private void swapBytes(int length)
	{
		if (length == 8)
		{
			this.swapBuffer[0] = buffer[7];
			this.swapBuffer[1] = buffer[6];
			this.swapBuffer[2] = buffer[5];
			this.swapBuffer[3] = buffer[4];
			this.swapBuffer[4] = buffer[3];
			this.swapBuffer[5] = buffer[2];
			this.swapBuffer[6] = buffer[1];
			this.swapBuffer[7] = buffer[0];
		}
		else if (length == 4)
		{
			this.swapBuffer[0] = buffer[3];
			this.swapBuffer[1] = buffer[2];
			this.swapBuffer[2] = buffer[1];
			this.swapBuffer[3] = buffer[0];
		}
		else
		{
			throw new IllegalStateException();
		}
		byte[] t = buffer;
		buffer = swapBuffer;
		swapBuffer = t;
	}

	/**
	 * The terminating zero byte is consumed but not included; the bytes are decoded with the
	 * reader's charset.
	 */
	public final String readNullTerminatedString() throws IOException
	{
		int i = 0;
		byte chr;
		while ((chr = this.readByte()) != 0x0)
		{
			ensureCapacity(i + 1);
			buffer[i++] = chr;
		}
		return charset.decode(ByteBuffer.wrap(buffer, 0, i)).toString();
	}

	/**
	 * CR, LF, CRLF and LFCR each end a line and are not included. Null comes only when no byte
	 * remains before the call; a blank line gives "".
	 */
	public final String readLine() throws IOException
	{
		int i = 0;
		if (this.isAtEnd())
		{
			return null;
		}
		while (!this.isAtEnd())
		{
			byte chr = this.readByte();
			if (chr == 0x0D)
			{
				// At the end peekByte gives -1, which matches neither terminator, so the line just
				// ends.
				if (this.peekByte() == 0x0A)
				{
					this.readByte();
				}
				break;
			}

			if (chr == 0x0A)
			{
				if (this.peekByte() == 0x0D)
				{
					this.readByte();
				}
				break;
			}
			this.ensureCapacity(i + 1);
			this.buffer[i++] = chr;
		}
		return charset.decode(ByteBuffer.wrap(buffer, 0, i)).toString();
	}

	public final byte peekByte() throws IOException
	{
		// Returns -1 at the end, the same value a 0xFF byte gives.
		if (this.isAtEnd())
		{
			return -1;
		}
		byte x = this.readByte();
		this.pushback[pushbackCount++] = x;
		return x;
	}

	private void ensureCapacity(int capacity)
	{
		if (capacity <= this.buffer.length)
		{
			return;
		}
		// One doubling is enough because the string readers grow the buffer one byte at a time.
		byte[] newBuffer = new byte[this.buffer.length << 1];
		System.arraycopy(buffer,0,newBuffer,0,buffer.length);
		buffer = newBuffer;
	}

	public final int readInto(ByteSlice target) throws IOException
	{
		int offset = 0;
		int fromPushback = 0;
		int max = target.length();
		if (this.pushbackCount > 0)
		{
			// Pushed-back bytes are delivered first; the stream then gets a single read call for
			// the rest, so the total can be below the requested length.
			while (pushbackCount > 0 && max > 0)
			{
				target.setByte(offset++, this.pushback[--pushbackCount]);
				--max;
				++fromPushback;
			}
		}
		int fromStream = stream.read(target.data, target.offset + offset, max);
		return fromStream + fromPushback;
	}

	public final int readBytesInto(byte[] buffer) throws IOException
	{
		return this.readRange(buffer, 0, buffer.length);
	}

	/**
	 * fillBuffer relies on this returning the requested length when enough data exists, and treats
	 * any other count as end of file.
	 */
	public final int readRange(byte[] buffer, int offset, int length) throws IOException
	{
		int offsetForStream = offset;
		int fromPushback = 0;
		int max = length;
		if (this.pushbackCount > 0)
		{
			while (pushbackCount > 0 && max > 0)
			{
				buffer[offsetForStream++] = this.pushback[--pushbackCount];
				--max;
				++fromPushback;
			}
		}
		int fromStream = this.stream.read(buffer, offsetForStream, max);
		return fromStream + fromPushback;
	}

	public final void readShorts(short[] target) throws IOException
	{
		for (int i = 0; i < target.length; i++)
		{
			// Each element is read in the current byte order.
			target[i] = this.readUShort();
		}
	}

	public final void pushBack(ByteSlice data) throws IOException
	{
		// Reads the slice's length in bytes into it, then pushes them in reverse: reading A B C
		// pushes C, B, A, so later reads return A, B, C again, giving a multi-byte peek.
		for (int i = 0; i < data.length(); ++i)
		{
			data.setByte(i, this.readByte());
		}
		for (int i = data.length() - 1; i >= 0; --i)
		{
			this.pushback[this.pushbackCount++] = data.byteAt(i);
		}
	}

	public final byte[] readBytes(int count) throws IOException
	{
		byte[] buffer = new byte[count];
		if (count > 0)
		{
			// Bytes the stream does not supply stay zero.
			this.readRange(buffer, 0, count);
		}
		return buffer;
	}

	public final Stream getStream()
	{
		return this.stream;
	}

	final ByteSlice readSegment(int size)
	{
		try
		{
			return this.readSegmentFrom(this.stream, (int)this.position(), size);
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	private ByteSlice readSegmentFrom(Stream r, int pos, int size) throws IOException
	{
		// Unwraps StreamWrapper layers to reach the stream that holds the data.
		while (r instanceof StreamWrapper)
		{
			r = ((StreamWrapper)r).getStream();
		}
		if (this.fastPathEnabled && r instanceof MemoryStream)
		{
			try
			{
				MemoryStream ms = (MemoryStream)r;
				// A MemoryStream's backing array is sliced directly instead of being copied.
				return ByteSlice.ofRange(ms.getBuffer(), (int)this.position(), size);
			}
			catch (SecurityException ex)
			{
				this.fastPathEnabled = false;
			}
		}
		r.seek(pos, 0);
		int read = 0;
		byte[] data = new byte[size];
		int offset = 0;
		int counter = size;
		// Loops because one read may return fewer bytes than asked; a read of zero or less ends
		// with an IOException.
		while (counter > 0)
		{
			read = r.read(data, offset, counter);
			if (read <= 0)
			{
				throw new IOException("Unexpected end of file reached.");
			}
			offset += read;
			counter -= read;
		}
		return ByteSlice.ofRange(data, 0, size);
	}

	@Override
	public void close() throws IOException
	{
		// The reader owns the stream and closes it along with itself.
		if (this.stream != null)
		{
			this.stream.close();
		}
	}

	public final void readByteInto(byte[] buffer) throws IOException
	{
		buffer[0] = this.readByte();
	}
}
