/*
 * Reads big-endian primitives, zero-terminated ASCII strings and length-prefixed UTF-8 strings
 * from a BinaryReader. offsetSize sets the width of pointers and sizes and whether readOffset
 * consumes a word first, so a reader must use the width the data was written with. Length-prefixed
 * records are read as readOffset, then readPointer for the size, then the data padded up to an
 * alignment.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

class MayaBinaryReader
{
	/**
	 * Shared scratch space for fixed-width reads; readBytes returns this same array, so each read
	 * overwrites the previous bytes and no read may ask for more than 8.
	 */
	private byte[] buffer;
	BinaryReader stream;
	/**
	 * Passed to readSized, which accepts only 2, 4 or 8.
	 */
	public int offsetSize = 4;
	
	/**
	 * Reports the offset of the bad value by taking the position from a zero-length relative seek
	 * and subtracting the four bytes just read.
	 */
	public final void expectZero(int v)throws IOException 
	{
		int i;
		if ((i = readInt32()) != 0)
		{
			//Seek origin 1 is relative to the current position
			long pos = this.stream.getBaseStream().seek(0L, 1) - 4L;
			throw new RuntimeException(String.format("Int32 at %s should be %s but %s.", Long.toString(pos), Integer.toString(0), Integer.toString(i)));
		}
	}
	
	public final int readByte()throws IOException 
	{
		return 255 & (byte)this.stream.readUnsignedByte();
	}
	
	private byte[] readBytes(int count)throws IOException 
	{
		this.stream.readFully(this.buffer, 0, count);
		return buffer;
	}
	
	public final int readInt16()throws IOException 
	{
		byte[] bs = readBytes(2);
		// Big-endian and unsigned: bytes 0x01 0x02 give 258, and 0xFF 0xFF gives 65535, not -1.
		return 255 & bs[1] | (255 & bs[0]) << 8;
	}
	
	public final double readDouble()throws IOException 
	{
		long l = readInt64();
		return Double.longBitsToDouble(l);
	}
	
	public final float readFloat()throws IOException 
	{
		int i = readUInt32();
		return Float .intBitsToFloat(i);
	}
	
	/**
	 * Consumes bytes up to and including the first zero byte; the zero is not part of the result,
	 * and a leading zero yields an empty string.
	 */
	public final String readCString()throws IOException 
	{
		try (MemoryStream ms = new MemoryStream())
		{
			byte b;
			while ((b = (byte)this.stream.readUnsignedByte()) != 0)
			{
				ms.writeByte(b);
			}
			return StandardCharsets.US_ASCII.decode(ByteBuffer.wrap(ms.getBuffer() , 0 , (int)ms.getLength())).toString();
		}
	}
	
	/**
	 * When offsetSize is 8 a 4-byte word is consumed and returned; otherwise nothing is read and
	 * the fixed value is returned.
	 */
	protected final int readOffset()throws IOException 
	{
		int offset = 1073741824;
		if (this.offsetSize == 8)
		{
			offset = readUInt32();
		}
		return offset;
	}
	
	/**
	 * Alignment must be a power of two for the mask to act as a remainder: value 5 with alignment
	 * 4 gives 5 & 3 = 1, so padding is 3; value 8 gives 0.
	 */
	public static int paddingFor(int value, int alignment)
	{
		int d = value & alignment - 1;
		return d != 0?alignment - d:0;
	}
	
	public final String readUtf8String()throws IOException 
	{
		readOffset();
		long size = readPointer();
		// The upper bound keeps dataSize plus padding, which is always below offsetSize, within
		// int range; a negative 4-byte size is rejected too.
		if (size < 0L || size > Integer.MAX_VALUE - this.offsetSize)
		{
			throw new IOException(String.format("Invalid string size %s.", Long.toString(size)));
		}
		int dataSize = (int)size;
		// With size 5 and offsetSize 4, 8 bytes are consumed but only the first 5 are decoded,
		// which leaves the stream on the next aligned record.
		int padding = MayaBinaryReader.paddingFor(dataSize, this.offsetSize);
		byte[] data = readChunked(dataSize + padding);
		return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(data , 0 , dataSize)).toString();
	}
	
	/**
	 * The output grows only as bytes arrive, so a huge declared count fails at end of stream in
	 * readFully instead of allocating the whole count first. A count of 0 returns an empty array.
	 */
	private byte[] readChunked(int count)throws IOException 
	{
		int chunkSize = Math.min(count, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = count;
		while (remaining > 0)
		{
			int n = Math.min(remaining, chunk.length);
			this.stream.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	public final int readInt32()throws IOException 
	{
		byte[] bs = readBytes(4);
		// Big-endian, with the top byte shifted into the sign bit, so 0xFF 0xFF 0xFF 0xFF gives
		// -1.
		return 16777216 * (255 & bs[0]) | 65536 * (255 & bs[1]) | 256 * (255 & bs[2]) | 255 & bs[3];
	}
	
	public final int readUInt32()throws IOException 
	{
		byte[] bs = readBytes(4);
		return 16777216 * (255 & bs[0]) | 65536 * (255 & bs[1]) | 256 * (255 & bs[2]) | 255 & bs[3];
	}
	
	private long readInt64()throws IOException 
	{
		byte[] bs = readBytes(8);
		return (255L & bs[0]) << 56 | (255L & bs[1]) << 48 | (255L & bs[2]) << 40 | (255L & bs[3]) << 32 | (255L & bs[4]) << 24 | (255L & bs[5]) << 16 | (255L & bs[6]) << 8 | 255L & bs[7];
	}
	
	public final long readPointer()throws IOException 
	{
		// Width follows offsetSize, so the same record reads as 4 or 8 bytes depending on the
		// file's offset width.
		return readSized(this.offsetSize);
	}
	
	public final long readSized(int size)throws IOException 
	{
		if (size == 4)
		{
			return readInt32();
		}
		
		else if (size == 8)
		{
			return readInt64();
		}
		
		else if (size == 2)
		{
			return readInt16();
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}
	
	public MayaBinaryReader(BinaryReader stream)
	{
		this.buffer = new byte[8];
		this.stream = stream;
	}
}
