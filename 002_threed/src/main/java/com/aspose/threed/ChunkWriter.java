/*
 * Builds one chunk whose payload collects in a memory buffer. close then writes the 2-byte id, a
 * 4-byte size that includes the 6-byte header, and the payload to the parent output. beginChunk
 * creates a child that writes into this chunk's payload, so children must be closed before their
 * parent or their bytes miss the parent's output. The constructor makes each new writer the
 * exporter's current chunk. The write...Chunk helpers write complete leaf chunks inline, with
 * sizes fixed in advance.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class ChunkWriter implements Closeable
{
	private final Discreet3dsExporter owner;
	private final MemoryStream buffer = new MemoryStream();
	private final StreamDataOutput output;
	private final StreamDataOutput payloadWriter = new StreamDataOutput(buffer);
	private final int chunkId;

	private Charset charset;

	public ChunkWriter(int chunkId, StreamDataOutput output, Discreet3dsExporter owner)
	{
		this.chunkId = chunkId;
		this.output = output;
		this.owner = owner;
		// The charset comes from the save options, with UTF-8 passed as the default.
		this.charset = owner.saveOptions.resolveEncoding(StandardCharsets.UTF_8);
		owner.currentChunk = this;
	}

	@Override
	public final String toString()
	{
		return String.format("Chunk:%d, payload:%d", chunkId, this.buffer.getLength());
	}

	public final StreamDataOutput getPayloadWriter()
	{
		return payloadWriter;
	}

	public final ChunkWriter beginChunk(int id)
	{
		// pushChunk is called before the child is created, because the child's constructor
		// replaces the exporter's current chunk.
		this.owner.pushChunk();
		return new ChunkWriter(id, payloadWriter, this.owner);
	}

	public final void writeHeader(int id)
		throws IOException
	{
		writeShortValue((short) id);
		// A size of 6 marks a chunk that has a header and no payload.
		writeInt(6);
	}
	public final void writeShortChunk(int id, short value)
		throws IOException
	{
		writeShortValue((short) id);
		// 8 is the 6-byte header plus the 2-byte value.
		writeInt(8);

		writeShortValue(value);
	}

	public final void writeUnknownChunk(int id, int value)
		throws IOException
	{
		writeShortValue((short) id);
		// 10 is the 6-byte header plus a 4-byte int.
		writeInt(10);
		writeIntValue(value);
	}

	public final void writeVector3Chunk(int id, Vector3 value)
		throws IOException
	{
		writeShortValue((short) id);
		// 18 is the 6-byte header plus three 4-byte floats.
		writeInt(18);

		writeFloat((float) value.x);
		writeFloat((float) value.y);
		writeFloat((float) value.z);
	}
	public final void writeStringChunk(int id, String value)
		throws IOException
	{
		if (value == null) value = "";
		// The string is encoded first so that the size uses its byte length, not its character
		// count. "é" in UTF-8 takes 2 bytes, which gives a size of 6 + 2 + 1 = 9.
		byte[] stringData = StreamDataOutput.toBytes(this.charset.encode(value));

		writeShortValue((short) id);
		// chunk size: header (6 bytes) + string data + terminating zero
		writeInt(stringData.length + 1 + 6);

		payloadWriter.write(stringData);
		writeByte((byte) 0);
	}

	public final void writeShort(short value)
		throws IOException
	{
		payloadWriter.writeShort(value);
	}

	public final void writeInt(int value)
		throws IOException
	{
		payloadWriter.writeInt(value);
	}
	private void writeByte(byte value)
		throws IOException
	{
		payloadWriter.writeByte(value);
	}

	public final void writeString(String value)
		throws IOException
	{
		if (value == null) value = "";
		byte[] stringData = StreamDataOutput.toBytes(this.charset.encode(value));
		int maxLength = stringData.length;
		// Caps the stored bytes at 63, so with the terminator the field is at most 64 bytes.
		// Longer strings are cut at the byte level and no size field is written.
		if (maxLength > 63) maxLength = 63;
		payloadWriter.write(stringData, 0, maxLength);
		writeByte((byte) 0);
	}
	public final void writeDouble(double value)
		throws IOException
	{
		// The value is stored as a 4-byte float, so precision beyond float range is lost.
		writeFloat((float) value);
	}

	public final void writeFloat(float value)
		throws IOException
	{
		payloadWriter.writeFloat(value);
	}
	public final void writeVector3(Vector3 value)
		throws IOException
	{
		writeFloat((float) value.x);
		writeFloat((float) value.y);
		writeFloat((float) value.z);
	}
	public final void writeDoubleChunk(int id, double value)
		throws IOException
	{
		writeShortValue((short)id);
		writeInt(10);
		writeFloat((float) value);
	}

	public final void writePreciseDoubleChunk(int id, double value)
		throws IOException
	{
		writeShortValue((short)id);
		writeInt(16);

		// The outer 16-byte chunk wraps a 10-byte sub-chunk with id 0x0031 holding the float: 6 +
		// 10 = 16.
		writeShortValue((short)0x0031);
		writeInt(10);
		writeFloat((float) value);
	}

	public final void writeColorChunk(int id, Vector3 color)
		throws IOException
	{
		writeShortValue((short) id);
		// In high-precision mode the size is 24, which is 6 plus an 18-byte sub-chunk with id
		// 0x0010 holding three floats. Otherwise it is 15, which is 6 plus a 9-byte sub-chunk with
		// id 0x0011 holding three bytes.
		if (this.owner.saveOptions.getHighPreciseColor())
		{
			writeInt(24);
			writeShortValue((short) 0x0010);
			writeInt(18);
			writeFloat((float) color.x);
			writeFloat((float) color.y);
			writeFloat((float) color.z);
		}
		else
		{
			writeInt(15);
			writeShortValue((short) 0x0011);
			writeIntValue(9);
			// Each component is scaled to 0–255 and truncated, so 0.5 becomes 127 and 1.0 becomes
			// 255, stored as the byte 0xFF.
			writeByte((byte) (255 * color.x));
			writeByte((byte) (255 * color.y));
			writeByte((byte) (255 * color.z));
		}
	}

    /**
     * Writes the chunk header and the buffered payload to the parent output.
     */
    @Override
    public final void close()
		throws IOException
	{
		// Seeking to the end returns the payload length, which is then written as size + 6.
		int size = (int) this.buffer.seek(0L, 2);
		this.output.writeShort((short) this.chunkId);
		this.output.writeInt(size + 6);
		this.output.getStream().write(this.buffer.getBuffer(), 0, (int) this.buffer.getLength());
		this.output.flush();
        // The null check lets a writer without an owner close without popping.
        if(this.owner != null) this.owner.popChunk();
	}

	private void writeIntValue(int value)
		throws IOException
	{
		payloadWriter.writeInt(value);
	}

	public final void writeShortValue(short value)
		throws IOException
	{
		payloadWriter.writeShort(value);
	}

}
