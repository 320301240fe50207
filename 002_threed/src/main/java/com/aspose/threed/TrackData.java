package com.aspose.threed;

import java.util.ArrayList;

/**
 * entries is never null after construction; it starts empty.
 */
final class TrackData
{
	public int version;
	public short kind;
	public ArrayList<IndexTriple> entries;
	public TrackData()
	{
		try
		{
			this.entries = new ArrayList<IndexTriple>();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
