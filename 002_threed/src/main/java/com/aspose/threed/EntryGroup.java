/*
 * Holds a mutable list of track entries, returned directly so callers add to it in place.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

final class EntryGroup
{
	private List<TrackEntry> entries = new ArrayList<TrackEntry>();

	public final List<TrackEntry> getEntries() {
		return entries;
	}
}
