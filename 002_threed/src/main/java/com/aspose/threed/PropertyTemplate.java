/*
 * A named set of FbxPropertyInfo entries, iterated in insertion order and indexed by alias and by
 * name for lookup.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class PropertyTemplate implements Iterable<FbxPropertyInfo>
{
	private final HashMap<String,FbxPropertyInfo> byAlias,byName;
	ArrayList<FbxPropertyInfo> properties;
	private final String name;

	public PropertyTemplate(String name)
	{
		this.byAlias=new HashMap<String,FbxPropertyInfo>();
		this.byName=new HashMap<String, FbxPropertyInfo>();
		properties=new ArrayList<>();
		this.name=name;
	}

	public final String  getName()
	{
		return name;
	}

	public final String  toString()
	{
		return name;
	}

	public final FbxPropertyInfo findByName(String  name)
	{
		// o starts as null, so the result is null unless tryGetValue fills it.
		FbxPropertyInfo[] o = new FbxPropertyInfo[]{ null };
		FileExtensions.tryGetValue(byName, name, o);
		return o[0];
	}

	public final FbxPropertyInfo findByAlias(String  alias)
	{
		FbxPropertyInfo[] o = new FbxPropertyInfo[]{ null };
		FileExtensions.tryGetValue(byAlias, alias, o);
		return o[0];
	}

	public final FbxPropertyInfo addProperty(String  alias, String  name, int flag, DataType type)
	{
		FbxPropertyInfo info=new FbxPropertyInfo();
		info.setAlias(alias);
		info.setName(name);
		info.flags =flag;
		info.dataType=type;
		// valueClass is taken from the table slot at the data type's ordinal.
		info.valueClass=FbxNameMapperBase.TYPE_CLASSES[type.ordinal()];

		// Null or empty names are not indexed, so such entries can only be found by alias.
		if(info.getName()!=null&&info.getName().length()!=0)
			byName .put(info.getName(),info);
		// A repeated alias replaces the map entry, while the list keeps both entries.
		this.byAlias.put(info.getAlias(),info);
		properties.add(info);
		return info;
	}

	@Override
	public final Iterator<FbxPropertyInfo> iterator() {
		return properties.iterator();
	}
}
