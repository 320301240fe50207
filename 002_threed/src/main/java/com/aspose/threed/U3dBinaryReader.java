/*
 * Reads typed values from a PropertyGroup's data one decoded byte at a time. Multi-byte values are
 * gathered in a 16-byte scratch buffer and converted with BinaryReader, and vectors, matrices and
 * strings are built from sequences of these reads. decodeUInt8, decodeUInt16 and decodeUInt32 add
 * a context-modelled path. It applies unless the reader is in base mode or the context is outside
 * 1 to 16406; there a symbol is decoded first, and the raw value follows only when that symbol is
 * zero.
 */
package com.aspose.threed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

final class U3dBinaryReader extends ArithmeticCoder
{
	public final Charset getCharset()
	{
		return this.charset;
	}

	private Charset charset;

	public U3dBinaryReader(PropertyGroup group, boolean isBase, Charset writeToReader)
	{
		ready = isBase;
		charset = writeToReader;
		load(group);
	}

    public final byte readByte()
    { 
		    return (byte)decodeByte(); 
    }
    
	public final void readBytes(byte[] buffer)
	{
		for (int i = 0;i < buffer.length;i++)
		{
			buffer[i] = (byte)decodeByte();
		}
	}

	private byte[] scratch = new byte[16];

	/**
	 * count must not exceed 16, the scratch length; callers here ask for 2, 4 or 8.
	 */
	private void fillBuffer(int count)
	{
		for (int i = 0;i < count;i++)
		{
			scratch[i] = (byte)decodeByte();
		}
	}

	/**
	 * Returns the same bits as readInt16; callers that need the unsigned value mask it with
	 * 0xFFFF, as readString does.
	 */
	public final short readUInt16()
	{
		fillBuffer(2);
		return BinaryReader.readShort(scratch, 0);
	}

	public final short readInt16()
	{
		fillBuffer(2);
		return BinaryReader.readShort(scratch, 0);
	}

	public final int readUInt32()
	{
		fillBuffer(4);
		return BinaryReader.readInt(scratch, 0);
	}

	public final int readInt32()
	{
		fillBuffer(4);
		return BinaryReader.readInt(scratch, 0);
	}

	public final int readInt()
	{
		return readInt32();
	}

	/**
	 * Skips the bytes that pad the data to the next 4-byte boundary.
	 */
	final void skipPadding()
	{
		// For example, from bit 40 it decodes three more bytes to reach bit 64.
		while ((getBitPosition() & 31) != 0)
			decodeByte();
	}

	public final long readUInt64()
	{
		fillBuffer(8);
		return BinaryReader.readLongAt(scratch, 0);
	}

	public final float readFloat()
	{
		fillBuffer(4);
		return Float.intBitsToFloat(BinaryReader.readInt(scratch, 0));
	}

	public final Quaternion readQuaternion()
	{
		 double x = readFloat();
		 double y = readFloat();
		 double z = readFloat();
		 double w = readFloat();
		return new Quaternion(x, y, z, w);
	}

	public final FVector3 readVector3()
	{
		 float x = readFloat();
		 float y = readFloat();
		 float z = readFloat();
		return new FVector3(x, y, z);
	}

	public final FVector4 readVector4()
	{
		 float x = readFloat();
		 float y = readFloat();
		 float z = readFloat();
		 float w = readFloat();
		return new FVector4(x, y, z, w);
	}

	public final FVector2 readVector2()
	{
		 float x = readFloat();
		 float y = readFloat();
		return new FVector2(x, y);
	}

	public final Matrix4 readMatrix4()
	{
		double[] matrix = new double[16];
		for (int i = 0;i < 16;i++)
		{
			matrix[i] = readFloat();
		}
		return new Matrix4(matrix);
	}

	public final String readString()
	{
		// Masking the 16-bit prefix makes the length unsigned, from 0 to 65535 bytes; the bytes
		// are then decoded with the reader's charset.
		int length = 0xFFFF & readUInt16();
		byte[] buffer = new byte[length];
		readBytes(buffer);
		return charset.decode(ByteBuffer.wrap(buffer)).toString();
	}

	public final double readDouble()
	{
		fillBuffer(8);
		return Double.longBitsToDouble(BinaryReader.readLongAt(scratch, 0));
	}

	public final int decodeLarge(int context) throws Exception
	{
		return decodeUInt32(context);
	}

	/**
	 * A nonzero symbol s stands for value s - 1, so s = 5 gives 4. s = 0 is an escape: the raw
	 * value is read next, and this context's model learns value + 1 so later occurrences can be
	 * decoded from it. decodeUInt16 and decodeUInt8 follow the same steps at their own widths.
	 */
	public final int decodeUInt32(int context) throws Exception
	{
		if (ready)
		{
			return this.readInt32();
		}
		// contexts are compared as unsigned values
		if ((0xFFFFFFFFL & context) == 0 || (0xFFFFFFFFL & context) >= 17407)
		{
			return readInt32();
		}
		int value = decodeValue(context);
		if (((long)value) != 0)
		{
			return value - 1;
		}
		int ref = readInt32();
		getModel(context).update(ref+1);
		return ref;
	}

	/**
	 * The result goes into values[0], the caller's one-element out-parameter; the 16- and 32-bit
	 * forms do the same.
	 */
	final void readCompressedUInt8(int context, byte[] values) throws Exception
	{
		values[0] = decodeUInt8(context);
	}

	final void readCompressedUInt16(int context, short[] values) throws Exception
	{
		values[0] = decodeUInt16(context);
	}

	final void readCompressedUInt32(int context, int[] values) throws Exception
	{
		values[0] = decodeUInt32(context);
	}

	public final short decodeUInt16(int context) throws Exception
	{
		short ref = 0;
		if (ready)
		{
			return readUInt16();
		}
		if ((0xFFFFFFFFL & context) == 0 || (0xFFFFFFFFL & context) >= 17407)
		{
			return readUInt16();
		}
		int value = decodeValue(context);
		if (((long)value) != 0)
		{
			return (short)(value - 1);
		}
		ref = readUInt16();
		getModel(context).update((0xFFFF & ref)+1);
		return ref;
	}

	public final byte decodeUInt8(int context) throws Exception
	{
		byte ref = 0;
		if (ready)
		{
			ref = (byte)decodeByte();
			return ref;
		}
		if ((0xFFFFFFFFL & context) == 0 || (0xFFFFFFFFL & context) >= 17407)
		{
			ref = (byte)decodeByte();
			return ref;
		}
		int value = decodeValue(context);
		if (((long)value) != 0)
		{
			return (byte)(value - 1);
		}
		ref = (byte)decodeByte();
		getModel(context).update((0xFF & ref)+1);
		return ref;
	}

	@Override
	public final String toString()
	{
		return String.format("Rest data:%d bytes", remainingBytes());
	}
}
