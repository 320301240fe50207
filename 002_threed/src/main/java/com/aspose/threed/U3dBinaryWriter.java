/*
 * Encodes typed values into the coder's buffer, the counterpart of U3dBinaryReader. Each value is
 * split into bytes, low byte first, and each byte is coded on context 0. encodeLarge and
 * writeIndexedByte add context-modelled coding. saveState and restoreState snapshot and reinstate
 * the coder, and toPropertyGroup closes the stream and wraps the written bytes.
 */
package com.aspose.threed;

import java.nio.charset.Charset;

final class U3dBinaryWriter extends ArithmeticCoder
{
	private Charset charset;

	public U3dBinaryWriter(boolean ready, Charset charset)
	{
		// The stored flag is the negation of the argument: passing false sets ready, and then
		// encodeLarge and writeIndexedByte write raw values only.
		this.ready = !ready;
		this.charset = charset;
	}

	/**
	 * A zero UInt32 is appended before the size is taken. The byte count is the bit position
	 * divided by 8, so 96 bits give 12 bytes. The group refers to the coder's own buffer.
	 */
	final PropertyGroup toPropertyGroup(int type) throws Exception
	{
		int[] byteCount = new int[1];
		writeUInt32(0);
		if (decoding)
		{
			decoding = false;
		}
		PropertyGroup group = new PropertyGroup(charset);
		group.type = type;
		byteCount[0] = this.getBitPosition() >>> 3;
		group.data = this.buffer;
		group.dataLength = byteCount[0];
		return group;
	}

	public final void writeByte(byte b) throws Exception
	{
		ensureBuffer();
		encodeBit(0, reverseByte(0xFF & b));
	}

	/**
	 * The argument is ignored; two zero bytes are written.
	 */
	public final void writeNullShort(short s) throws Exception
	{
		writeShort((short)0);
	}

	final void writeBytes(byte[] buffer) throws Exception
	{
		for (int i = 0;i < buffer.length;i++)
		{
			writeByte(buffer[i]);
		}
	}

	/**
	 * Little-endian: 0x1234 is written as 0x34, then 0x12. writeUInt32 and writeLong also write
	 * their low half first.
	 */
	public final void writeShort(short s) throws Exception
	{
		writeByte((byte)(0xFF & (0xFFFF & s)));
		writeByte((byte)(0xFF & (0xFFFF & s) >>> 8));
	}

	public final void writeUInt32(int i) throws Exception
	{
		writeShort((short)(0xFFFF & i));
		writeShort((short)(0xFFFF & i >>> 16));
	}

	/**
	 * Writes zero bytes up to the next 4-byte boundary.
	 */
	public final void writePadding() throws Exception
	{
		while ((getBitPosition() & 31) != 0)
			writeByte((byte)0);
	}

	public final void writeLong(long l) throws Exception
	{
		writeUInt32((int)(0xFFFFFFFF & l));
		writeUInt32((int)(0xFFFFFFFF & l >>> 32));
	}

	public final void writeInt32(int i) throws Exception
	{
		writeUInt32(i);
	}

	public final void writeFloat(float f) throws Exception
	{
		int i = 0;
		i = Float.floatToIntBits(f);
		writeUInt32(i);
	}

	public final void writeMatrix4(Matrix4 matrix) throws Exception
	{
		double[] values = matrix.toArray();
		for (int i = 0;i < values.length;i++)
		{
			writeFloat((float)values[i]);
		}
	}

	public final void writeVector3(FVector3 vector) throws Exception
	{
		writeFloat(vector.x);
		writeFloat(vector.y);
		writeFloat(vector.z);
	}

	public final void writeVector4(FVector4 vector) throws Exception
	{
		writeFloat(vector.x);
		writeFloat(vector.y);
		writeFloat(vector.z);
		writeFloat(vector.w);
	}

	public final void writeDouble(double d) throws Exception
	{
		long l = 0L;
		l = Double.doubleToLongBits(d);
		writeLong(l);
	}

	/**
	 * Writes a 16-bit byte-count prefix and then the charset-encoded bytes, the layout
	 * U3dBinaryReader.readString reads back.
	 */
	public final void writeString(String s) throws Exception
	{
		int length = 0;
		byte[] buffer = StreamDataOutput.toBytes(charset.encode(s));
		length = buffer.length;
		writeShort((short)length);
		if (length > 0)
		{
			for (int i = 0;i < length;i++)
			{
				writeByte(buffer[i]);
			}
		}
	}

	/**
	 * Values are shifted up by one because the reader treats symbol 0 as an escape, so value 4 is
	 * coded as symbol 5. When encodeBit returns true, the raw 32-bit value follows, and for
	 * contexts 1 to 1024 the context's model then learns value + 1. Contexts 0 and 17407 and
	 * above, and writers with ready set, write only the raw value.
	 */
	public final void encodeLarge(int context, int value) throws Exception
	{
		if (!ready)
		{
			// Marks that model-coded data was written; toPropertyGroup clears the flag.
			decoding = true;
			// contexts are compared as unsigned values
			if ((0xFFFFFFFFL & context) != 0 && (0xFFFFFFFFL & context) < 17407)
			{
				if (encodeBit(context, value+1))
				{
					writeUInt32(value);
					if(context != 0 && 1024 >= (long)context)
						getModel(context).update(value + 1);
				}
				return;
			}
		}
		writeUInt32(value);
	}

	/**
	 * Uses the same scheme as encodeLarge for one unsigned byte, with writeByte as the raw
	 * fallback.
	 */
	public final void writeIndexedByte(int context, byte value) throws Exception
	{
		if (!ready)
		{
			decoding = true;
			if ((0xFFFFFFFFL & context) != 0 && (0xFFFFFFFFL & context) < 17407)
			{
				if (encodeBit(context, (0xFF & value)+1))
				{
					writeByte(value);
					if(context != 0 && 1024 >= (long)context)
						getModel(context).update((0xFF & value)+1);
				}
				return;
			}
		}
		writeByte(value);
	}

	/**
	 * Field pairs must match those in saveState exactly. The models array is taken as given, not
	 * copied.
	 */
	final void restoreState(WriterState state)
	{
		ready = state.ready;
		capacity = state.capacity;
		position = state.position;
		bitWindow = state.bitWindow;
		nextWord = state.nextWord;
		bitOffset = state.bitOffset;
		rangeHigh = state.rangeHigh;
		code = state.code;
		rangeLow = state.rangeLow;
		pendingBits = state.pendingBits;
		models = state.models;
		modelCount = state.modelCount;
		decoding = state.decoding;
		modelSize = state.modelSize;
	}

	/**
	 * Captures every field that restoreState assigns, so restoring returns the coder to this
	 * point.
	 */
	final WriterState saveState()
	{
		WriterState state = new WriterState();
		state.ready = ready;
		state.capacity = capacity;
		state.position = position;
		state.bitWindow = bitWindow;
		state.nextWord = nextWord;
		state.bitOffset = bitOffset;
		state.rangeHigh = rangeHigh;
		state.code = code;
		state.rangeLow = rangeLow;
		state.pendingBits = pendingBits;
		// Only the array is copied. The FrequencyModel objects stay shared, so updates made after
		// the snapshot remain after a restore. A null models array leaves the snapshot's models null.
		if(models != null){
			state.models = new FrequencyModel[models.length];
			System.arraycopy(models, 0, state.models, 0, models.length);
		}
		
		state.modelCount = modelCount;
		state.decoding = decoding;
		state.modelSize = modelSize;
		return state;
	}

	/**
	 * Plain snapshot record; each field mirrors the coder field of the same name.
	 */
	final static class WriterState
	{
		boolean ready;
		int capacity;
		int position;
		int bitWindow;
		int nextWord;
		int bitOffset;
		int rangeHigh;
		int code;
		int rangeLow;
		int pendingBits;
		FrequencyModel[] models;
		int modelCount;
		boolean decoding;
		int modelSize;
	}
}
