/*
 * Read-only Stream that inflates LZMA data from a base stream, in one of two modes. Raw mode takes
 * five property bytes and treats the input as a single chunk. LZMA2 mode takes one dictionary-size
 * byte and reads a series of chunks, each led by a control byte. read parses a chunk header
 * whenever remainingInChunk reaches zero, then fills the SlidingWindow by copying raw bytes or by
 * calling LzmaDecoder.decode up to a target, then copies the window's pending bytes into the
 * caller's buffer. Consumed and produced byte counts are checked against the expected sizes once
 * the stream finishes. Seeking, writing and setLength throw.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

final class LzmaInputStream extends Stream
{

	private final SlidingWindow outWindow = new SlidingWindow();
	private final RangeDecoder rangeDecoder = new RangeDecoder();
	private LzmaDecoder lzmaDecoder;
	private long bytesProduced;
	private long bytesConsumed;
	private long remainingInChunk;

	public LzmaInputStream(byte[] properties, Stream inStream) throws java.io.IOException, com.aspose.threed.InvalidParameterException
	{
		// The public form is LZMA2 with unknown sizes and no priming data.
		this(properties, inStream, -1L, -1L, (Stream) null, true);
	}

	private LzmaInputStream(byte[] properties, Stream inStream, long expectedPackedSize, long expectedUnpackSize, Stream primingStream, boolean isLzma2) throws java.io.IOException, com.aspose.threed.InvalidParameterException
	{
		this.baseStream = inStream;
		this.expectedPackedSize = expectedPackedSize;
		this.expectedUnpackSize = expectedUnpackSize;
		this.isLzma2 = isLzma2;
		if (!isLzma2)
		{
			// In raw mode the dictionary size is read from property bytes 1 to 4.
			this.dictSize = BinaryReader.readInt(properties, 1);
			this.outWindow.setWindowSize(this.dictSize);
			if (primingStream != null)
				this.outWindow.primeFromStream(primingStream);

			this.rangeDecoder.init(inStream);
			this.lzmaDecoder = new LzmaDecoder();
			this.lzmaDecoder.setProperties(properties);
			this.propsBuffer = properties;
			// An unknown unpack size makes the whole stream one chunk that only ends on an end
			// marker.
			this.remainingInChunk = expectedUnpackSize < 0 ? Long.MAX_VALUE : expectedUnpackSize;
			this.chunkUnpackSize = -1L;
			return;
		}

		if ((0xff & properties[0]) > 40)
			throw new InvalidParameterException();

		// Example: property 18 gives 2 << (9 + 11), which is 2 MiB; an odd value uses 3 as the
		// base instead of 2.
		this.dictSize = 2 | (0xff & properties[0] & 1);
		this.dictSize <<= ((0xff & properties[0]) >>> 1) + 11;
		this.outWindow.setWindowSize(this.dictSize);
		if (primingStream != null)
		{
			this.outWindow.primeFromStream(primingStream);
			// Priming data already fills the dictionary, so the first chunk does not need to reset
			// it.
			this.needDictReset = false;
		}
		this.propsBuffer = new byte[1];
		// Zero forces read to parse a chunk header on its first pass.
		this.remainingInChunk = 0;
	}

	@Override
	public final void close() throws java.io.IOException
	{
		// Closing twice does nothing; the base stream is closed only once.
		if (this.closed)
			return;

		this.closed = true;
		if (this.baseStream != null)
			this.baseStream.close();

		super.close();
	}

	@Override
	public final void flush()
	{
	}

	@Override
	public final int read(byte[] buffer, int offset, int count) throws java.io.IOException
	{
		try
		{
			// Returns 0 once the end control byte or the end of a raw stream has been reached.
			if (this.finished)
				return 0;

			int totalRead = 0;
			while (totalRead < count)
			{
				if (this.remainingInChunk == 0)
				{
					if (this.isLzma2)
					{
						int control = this.baseStream.readByte();
						this.bytesConsumed++;
						// Control 0 ends the stream and the size checks below run.
						if (control == 0)
						{
							this.finished = true;
							break;
						}
						else
						{
							// Controls below 224 other than 1 keep the dictionary, which is only
							// allowed after a reset has happened or priming data was given.
							if (control < 224 && control != 1)
							{
								if (this.needDictReset)
									throw new DataFormatException();
							}
							else
							{
								// A dictionary reset also requires a new properties byte before
								// the next compressed chunk.
								this.needProps = true;

								this.needDictReset = false;

								this.outWindow.setWindowSize(this.outWindow.windowSize);
							}
						}

						if (control >= 128)
						{
							this.uncompressedChunk = false;
							// The low five control bits are bits 16 to 20 of the unpacked size,
							// followed by two big-endian bytes, plus one. Example: 0x81 then 0x00
							// 0xFF gives 65536 + 255 + 1 = 65792.
							this.remainingInChunk = (control & 0x1f) << 16;
							this.remainingInChunk += ((this.baseStream.readByte() << 8) + this.baseStream.readByte()) + 1;
							this.bytesConsumed += 2;
							// The next two bytes plus one are later compared with the range
							// decoder's bytesRead when the chunk ends.
							this.chunkUnpackSize = (this.baseStream.readByte() << 8) + this.baseStream.readByte() + 1;
							this.bytesConsumed += 2;
							// Controls of 192 and above carry a new properties byte and start a
							// fresh decoder.
							if (control >= 192)
							{
								this.needProps = false;
								this.propsBuffer[0] = (byte)this.baseStream.readByte();
								this.bytesConsumed++;
								this.lzmaDecoder = new LzmaDecoder();

								this.lzmaDecoder.setProperties(this.propsBuffer);

							}
							else
							{
								// Controls from 160 to 191 reset the coder state with the stored
								// properties, and 128 to 159 keep the decoder running.
								if (this.needProps)
									throw new DataFormatException();
								else
									if (control >= 160)
									{
										this.lzmaDecoder = new LzmaDecoder();

										this.lzmaDecoder.setProperties(this.propsBuffer);
									}
							}

							// Each compressed chunk restarts the range decoder on the base stream.
							this.rangeDecoder.init(this.baseStream);
						}
						else
						{
							// Only 1 and 2 are valid uncompressed controls; their size is two
							// big-endian bytes plus one.
							if (control > 2)
								throw new DataFormatException();

							this.uncompressedChunk = true;
							this.remainingInChunk = (this.baseStream.readByte() << 8) + this.baseStream.readByte() + 1;
							this.bytesConsumed += 2;
						}
					}
					else
					{
						this.finished = true;
						break;
					}
				}

				// Bytes to produce in this pass: the rest of the request, capped at what the chunk
				// has left.
				int chunkSize = count - totalRead;
				if (chunkSize > this.remainingInChunk)
					chunkSize = (int)this.remainingInChunk;

				this.outWindow.setTarget((long) chunkSize);
				if (this.uncompressedChunk)
				{
					// raw bytes go straight from the base stream into the window
					long before = this.bytesConsumed;
					int remaining = chunkSize;
					while (remaining > 0 && this.outWindow.writePos < this.outWindow.windowSize && this.outWindow.totalWritten < this.outWindow.targetLength)
					{
						// Each raw read is bounded by the free window space, the window target and
						// the bytes left in the chunk.
						int size = this.outWindow.windowSize - this.outWindow.writePos;
						if (size > this.outWindow.targetLength - this.outWindow.totalWritten)
							size = (int)(this.outWindow.targetLength - this.outWindow.totalWritten);
						if (size > remaining)
							size = remaining;

						int read = this.baseStream.read(this.outWindow.buffer, this.outWindow.writePos, size);
						// A zero-byte read means the input ended inside an uncompressed chunk.
						if (read == 0)
							throw new DataFormatException();

						remaining -= read;
						this.outWindow.writePos += read;
						this.outWindow.totalWritten += (long) read;
						if (this.outWindow.writePos >= this.outWindow.windowSize)
							this.outWindow.flush();
					}
					this.bytesConsumed = before + (chunkSize - remaining);
				}
				else
					if (this.lzmaDecoder.decode(this.dictSize, this.outWindow, this.rangeDecoder) && this.expectedUnpackSize < 0)
						this.remainingInChunk = this.outWindow.writePos - this.outWindow.flushPos;

				// If decode met an end marker and the unpack size is unknown, the chunk is cut to
				// the bytes still pending, so this pass drains them and finishes.
				int copied;
				if (this.outWindow.flushPos >= this.outWindow.writePos)
				{
					copied = 0;
				}
				else
				{
					copied = this.outWindow.writePos - this.outWindow.flushPos;
					if (copied > chunkSize)
						copied = chunkSize;

					ArrayHelper.copy(this.outWindow.buffer, this.outWindow.flushPos, buffer, offset, copied);
					this.outWindow.flushPos += copied;
					// Once the reader reaches the end of the window, both positions wrap to 0 so
					// the window can be filled again.
					if (this.outWindow.flushPos >= this.outWindow.windowSize)
					{
						this.outWindow.writePos = 0;
						this.outWindow.flushPos = 0;
					}
				}

				totalRead += copied;
				offset += copied;
				this.bytesProduced += copied;
				this.remainingInChunk -= copied;
				// At the end of a compressed chunk the range decoder must be finished, with code 0
				// and the expected byte count. Otherwise one more decode with a target one byte
				// past the chunk must hit the end marker, or the data is rejected.
				if (this.remainingInChunk == 0 && !this.uncompressedChunk)
				{
					if (this.rangeDecoder.code == 0 && (this.chunkUnpackSize < 0 || this.rangeDecoder.bytesRead == this.chunkUnpackSize))
					{
						this.rangeDecoder.inputStream = null;
						this.bytesConsumed += this.rangeDecoder.bytesRead;
					}
					else
					{
						this.outWindow.setTarget((long)(chunkSize + 1));
						if (!this.lzmaDecoder.decode(this.dictSize, this.outWindow, this.rangeDecoder))
						{
							this.rangeDecoder.inputStream = null;
							throw new DataFormatException();
						}

						this.rangeDecoder.inputStream = null;
						this.bytesConsumed += this.rangeDecoder.bytesRead;
					}

					// Output still pending after the chunk ended means the decoded data ran past
					// the declared size.
					if (this.outWindow.hasPending())
						throw new DataFormatException();
				}
			}

			if (this.finished)
			{
				if (this.expectedPackedSize >= 0 && this.bytesConsumed != this.expectedPackedSize)
					throw new DataFormatException();

				if (this.expectedUnpackSize >= 0 && this.bytesProduced != this.expectedUnpackSize)
					throw new DataFormatException();
			}

			return totalRead;
		}
		catch (java.io.IOException e)
		{
			throw e;
		}
		catch (DataFormatException e)
		{
			throw new java.io.IOException(e);
		}
		catch (InvalidParameterException e)
		{
			throw new java.io.IOException(e);
		}

	}

	@Override
	public final long seek(long offset, int origin)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public final void setLength(long value)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public final void write(byte[] buffer, int offset, int count)
	{
		throw new UnsupportedOperationException();
	}

	private int dictSize;

	@Override
	public final long getLength()
	{
		// Bytes already produced plus what the current chunk still promises.
		return this.bytesProduced + this.remainingInChunk;
	}

	private final boolean isLzma2;
	private final long expectedPackedSize;
	private final long expectedUnpackSize;
	private long chunkUnpackSize;
	private byte[] propsBuffer = new byte[5];
	/**
	 * Set by a dictionary reset and cleared when a control of 192 or above supplies properties.
	 */
	private boolean needProps = true;
	private boolean needDictReset = true;
	private boolean uncompressedChunk;
	private boolean finished;
	private boolean closed;
	private final Stream baseStream;

}
