/*
 * Holds a version, a kind and a list of Huffman code entries that starts empty.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class TrackData
{
	public int version;
	public short kind;
	public ArrayList<HuffmanCode> entries;
	public TrackData()
	{
		try
		{
			this.entries = new ArrayList<HuffmanCode>();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
