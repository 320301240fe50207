package com.aspose.threed;

import java.util.HashMap;

final class CommandSpec
{
	private HashMap<String, PropertyInfo> flagMap;
	/** 
 Get the flag map supported by this command. Each {@link PropertyInfo} instance can be
 queried by using either the flag long name or the short name as the key.
	*/
	public final HashMap<String, PropertyInfo> getFlagMap()
	{
		return this.flagMap;
	}
	
	/**
	 * The same PropertyInfo is stored under both names and is named by the short one. A later flag
	 * with the same name replaces the earlier one.
	 */
	public final CommandSpec addFlag(String longName, String shortName, String type, int flags)
	{
		PropertyInfo tmpFlag = new PropertyInfo();
		tmpFlag.setName(shortName);
		tmpFlag.setValue(type);
		tmpFlag.setFlags(flags);
		this.flagMap.put(shortName, tmpFlag);
		this.flagMap.put(longName, tmpFlag);
		return this;
	}
	
	public CommandSpec()
	{
		this.flagMap = new HashMap<String, PropertyInfo>();
	}
}
