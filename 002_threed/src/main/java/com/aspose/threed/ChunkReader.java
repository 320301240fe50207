/*
 * Walks a stream of chunks, each with a 2-byte type followed by a 4-byte length that includes
 * those 6 header bytes. The constructor runs just after a chunk's type has been read: it backs up
 * 2 bytes to find the chunk start and reads the length. readNext then reads each child's type
 * until the stream reaches this chunk's end, and skipPayload and skipChunk seek past bytes that
 * were not read. All position math uses the base stream's current offset, so results depend on
 * where the stream sits when each method is called.
 */
package com.aspose.threed;

import java.io.IOException;
import java.io.Serializable;

final class ChunkReader implements Struct, Serializable
{
	private long startPosition;
	private long chunkLength;
	private long endPosition;
	private BinaryReader stream;
	int chunkType = 0;
	/**
	 * Returns the bytes of this chunk left after the current offset, read by a zero seek from
	 * origin 1. A chunk starting at 100 with length 50 and the stream at 120 leaves 50 − 20 = 30.
	 */
	private int remaining() 	throws IOException
	{
		return (int)(chunkLength - (stream.getBaseStream().seek(0L, 1) - startPosition));
	}

	final boolean readNext()
		throws IOException
	{
		// chunkType is cleared first so that a false return leaves it at 0.
		chunkType = 0;
		if (stream.getBaseStream().seek(0L, 1) >= endPosition)
		{
			return false;
		}
		else
		{
			chunkType = stream.readUnsignedShort();
			return true;
		}
	}

	final void skipPayload()
		throws IOException
	{
		int rest = remaining();
		// A zero or negative rest, meaning the stream is at or past the chunk end, performs no
		// seek.
		if (rest > 0)
		{
			stream.getBaseStream().seek(rest, 1);
		}
	}

	final void skipChunk()
		throws IOException
	{
		// Reads the length of the chunk whose type the caller just consumed and seeks past that
		// chunk's remaining bytes. The stream must sit right after that type field.
		ChunkReader reader = new ChunkReader(stream);
		reader.skipPayload();
	}

	public ChunkReader(BinaryReader reader)
		throws IOException
	{
		this.stream = reader;
		// Subtracts 2 because the type field was consumed before construction.
		this.startPosition = reader.getBaseStream().seek(0L, 1) - 2;
		this.chunkLength = reader.readInt();
		this.endPosition = startPosition + chunkLength;
	}
	@Override
	public final String toString()
	{
		try
		{
			// The payload excludes the 6-byte header.
			int payload = (int)this.chunkLength - 6;
			int rest = remaining();
			return String.format("Payload: %db, offset $%04X, chunkType = %d(0x%04X)\n pos=$%04X, rest=%db",
				payload, this.startPosition, this.chunkType, this.chunkType,
				this.stream.getBaseStream().seek(0L, 1), rest);
		}
		catch(IOException ope)
		{
			throw new RuntimeException(ope);
		}
	}

    @Override
    public final int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.startPosition);
        builder.append(this.chunkLength);
        builder.append(this.endPosition);
        builder.append(this.stream);
        builder.append(this.chunkType);
        return builder.hashCode();
    }

    @Override
    public final boolean equals(Object _other) {
        if (!(_other instanceof ChunkReader))
            return false;
        ChunkReader other = (ChunkReader)_other;
        if (this.startPosition != other.startPosition) return false;
        if (this.chunkLength != other.chunkLength) return false;
        if (this.endPosition != other.endPosition) return false;
        if (!(FileExtensions.equal(this.stream, other.stream))) return false;
        if (this.chunkType != other.chunkType) return false;
        return true;
    }

    public ChunkReader() {
    }

    private ChunkReader(ChunkReader that) {
        this.startPosition = that.startPosition;
        this.chunkLength = that.chunkLength;
        this.endPosition = that.endPosition;
        this.stream = that.stream;
        this.chunkType = that.chunkType;
    }

    @Override
    public final Object clone() {
        return new ChunkReader(this);
    }

    @Override
    public final void copyFrom(Object _other) {
        ChunkReader other = (ChunkReader)_other;
        if (other == null) return;
        this.startPosition = other.startPosition;
        this.chunkLength = other.chunkLength;
        this.endPosition = other.endPosition;
        this.stream = other.stream;
        this.chunkType = other.chunkType;
    }

    static final long serialVersionUID = 916783033L;
}
