/*
 * Channel record with a depth starting at 1, an enabled flag, an index and an initially empty list
 * of typed parameters.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class ChannelData extends SidValueHolder
{
	int depth = 1;

	ArrayList<TypedParam> children;
	boolean enabled;
	int index;


	public ChannelData()
	{
		try
		{
			this.children = new ArrayList<TypedParam>();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

}
