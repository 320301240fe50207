/*
 * Holds a mutable list of labeled values, returned directly for callers to fill, plus a boxed tag
 * that stays null until set and a primitive offset that starts at 0.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

final class TrackEntry
{
	private List<LabeledValue> items = new ArrayList<LabeledValue>();
	private Long tag;
	private long offset;

	public final List<LabeledValue> getItems()
	{
		return items;
	}

	public final Long getTag() {
		return tag;
	}

	public final void setTag(Long value)
	{
		this.tag = value;
	}

	public final long getOffset()
	{
		return offset;
	}

	public final void setOffset(long value)
	{
		this.offset = value;
	}
}
