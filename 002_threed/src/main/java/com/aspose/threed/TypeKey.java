/*
 * Identifies a type by group name and name, ordering first by a packed hash and then by the
 * strings themselves. A null name becomes "", but the group name is kept as given.
 */
package com.aspose.threed;

final class TypeKey implements Comparable<Object>
{
	private String groupName;
	private String name;
	private long hashKey;


	public final String getGroupName()
	{
		return this.groupName;
	}
	public final void setGroupName(String value)
	{
		this.groupName = value;
	}

	public final String getName()
	{
		return this.name;
	}


	public TypeKey(String groupName, String name)
	{
		this.groupName = groupName;
		this.name = (name != null) ? name : "";
		// Shifts the group's hash left by 30 bits and ORs in the name's hash, so that compareTo
		// can separate most pairs with one long comparison.
		this.hashKey = ((ValueHelpers.hashString(groupName) << 30)) | ValueHelpers.hashString(this.name);
	}

	@Override
	public final int compareTo(Object obj)
	{
		// Any non-TypeKey, null included, compares as smaller, so equals returns false for it.
		if (!(obj instanceof TypeKey))
			return -1;

		TypeKey other = obj instanceof TypeKey ? (TypeKey)obj : null;
		int res = Long.compare(hashKey, other.hashKey);
		if (res != 0)
		{
			return res;
		}
		else // hash is the same now comparing fields
		{
			// The string comparison runs only when the packed hashes are equal, and it settles
			// ordering between distinct keys whose hashes collide.
			res = this.groupName.compareTo(other.groupName);
			if (res != 0) return res;
			return this.name.compareTo(other.name);
		}
	}

	@Override
	public final boolean equals(Object other)
	{
		return this.compareTo(other) == 0;
	}

	@Override
	public final String toString()
	{
		return String.format("[ClassName: GroupName=%s, Name=%s]", this.groupName, this.name);
	}

	@Override
	public final int hashCode()
	{
		// Combines the two string hashes by XOR instead of using hashKey. Keys that compare equal
		// have equal strings, so their hash codes still agree.
		return ((this.groupName == null) ? 0 : ValueHelpers.hashString(this.groupName)) ^ ((this.name == null) ? 0 : ValueHelpers.hashString(this.name));
	}
}
