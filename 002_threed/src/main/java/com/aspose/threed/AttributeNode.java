package com.aspose.threed;

import java.util.HashMap;

class AttributeNode extends SourceNode
{
	/**
	 * Keyed by path text. Plain values and NodeConnection objects share this map, so a later
	 * setAttr or connectAttr on the same path replaces the earlier entry.
	 */
	private HashMap<String, Object> attributes;
	private Object value;
	
	/** 
 Get the underlying value if it's an attribute node
 
 @return the underlying value if it's an attribute node
	*/
	public final Object getValue()
	{
		return this.value;
	}
	public final void setValue(Object value)
	{
		this.value = value;
	}
	
	public AttributeNode(String type)
	{
		super(type);
		this.attributes = new HashMap<String, Object>();
	}
	
	/**
	 * Returns null both when the name is absent and when it is stored with a null value.
	 */
	public final Object getAttribute(String name)
	{
		Object[] result = new Object[1];
		if (FileExtensions.tryGetValue(this.attributes, name, result))
		{
			return result[0];
		}
		return null;
	}
	
	@Override
	public final void setProperty(ObjectPath opath, Object value)
	{
		this.attributes.put(opath.toString(), value);
	}
	
	@Override
	public void setLinkProperty(ObjectPath path, NodeConnection source)
	{
		this.attributes.put(path.toString(), source);
	}
}
