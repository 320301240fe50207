/*
 * Holds one parsed command: its name, its positional arguments in order and its flags keyed by
 * flag string. The importer dispatches on the name and reads args and flags by position and key.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.HashMap;

final class MayaCommand
{
	private String name;
	public final String getName()
	{
		return this.name;
	}
	public final void setName(String value)
	{
		this.name = value;
	}
	private ArrayList<Object> args;
	public final ArrayList<Object> getArgs()
	{
		return this.args;
	}
	
	private HashMap<String, Object> flags;
	public final HashMap<String, Object> getFlags()
	{
		return this.flags;
	}
	
	public MayaCommand()
	{
		init();
	}
	
	public MayaCommand(String name)
	{
		init();
		this.name = name;
	}
	
	/**
	 * Returns null both when the flag is absent and when it is stored with a null value; use
	 * getFlags().containsKey to tell these apart.
	 */
	public final Object getFlag(String key)
	{
		Object[] outObject = new Object[1];
		if (FileExtensions.tryGetValue(this.flags, key, outObject))
		{
			return outObject[0];
		}
		return null;
	}
	
	/**
	 * Both constructors call this, so args and flags are never null.
	 */
	private void init()
	{
		this.args = new ArrayList<Object>();
		this.flags = new HashMap<String, Object>();
	}
}
