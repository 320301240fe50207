package com.aspose.threed;

import java.io.Closeable;
import java.io.IOException;

final class BoundedReader extends MayaBinaryReader implements Closeable 
{
	StreamPositionReader source;
	private long start;
	private long end;
	
	/**
	 * The block starts offset bytes past the source's current position and ends size bytes later.
	 */
	public BoundedReader(StreamPositionReader source, long offset, int size, int offsetSize)throws IOException 
	{
		super(source.stream);
		this.source = source;
		this.offsetSize = offsetSize;
		this.start = source.getPosition() + offset;
		this.end = this.start + size;
	}
	
	public final int getStartOffset()throws IOException 
	{
		// Distance from the current source position to the block start, cast to int.
		return (int)(this.start - this.source.getPosition());
	}
	
	public final BoundedReader slice(long offset, int size)throws IOException 
	{
		return new BoundedReader(this.source , offset, size, this.offsetSize);
	}
	
	public final BoundedReader readBlock(int alignment)throws IOException 
	{
		readOffset();
		long size = readPointer();
		// Sizes outside 0..Integer.MAX_VALUE are rejected before the int cast.
		if (size < 0L || size > Integer.MAX_VALUE)
		{
			throw new IOException(String.format("Invalid block size %s.", Long.toString(size)));
		}
		int dataSize = (int)size;
		int padding = MayaBinaryReader.paddingFor(dataSize, alignment);
		return slice(dataSize, padding);
	}
	
	/** 
 Move the underlying stream to the end of this block
	*/
	@Override
	public final void close()throws IOException 
	{
		//The caller may not have read every byte of the block, so skip what is left
		if (this.source.getPosition() != this.end)
		{
			// The shift is negative when reading went past the end, which seeks backwards.
			long shift = this.end - this.source.getPosition();
			//Seek origin 1 is relative to the current position
			this.stream.getBaseStream().seek(shift , 1);
		}
	}
}
