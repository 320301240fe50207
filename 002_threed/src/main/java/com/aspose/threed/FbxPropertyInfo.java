/*
 * Describes one template property, with its alias, names, flags and data type, and reads or writes
 * its value on an A3DObject. bindAccessor picks the route. One route is a ValueConverter reaching
 * a Java field, optionally followed through nested fields. The other, used when the accessor's
 * type is Property, is a dynamic Property found by fieldName in the node's property collection.
 */
package com.aspose.threed;

final class FbxPropertyInfo
{
	private String alias;
	private String typeName;
	private String group;
	private String name;
	private ValueConverter accessor;
	int flags;
	String fieldName;
	DataType dataType=DataType.UNDEFINED;
	boolean useAccessor;
	Class<?> valueClass;
	ValueConverter[] nestedAccessors;
	Object defaultValue;
	boolean required;
	boolean cached=false;
	

	public final String getAlias() {
		return alias;
	}

	public final void setAlias(String value) {
		alias = value;
	}

	public final String getTypeName() {
		return typeName;
	}

	public final void setTypeName(String value) {
		typeName = value;
	}

	public final String getGroup() {
		return group;
	}

	public final void setGroup(String value) {
		group = value;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String value) {
		name = value;
	}
	
	/**
	 * nestedFields[0] is not walked; each later entry is resolved on the type of the one before
	 * it, e.g. {a, b, c} yields two accessors, b on the accessor's type and c on b's type. An
	 * unknown field throws.
	 */
	final void bindAccessor(ValueConverter acc, String[] nestedFields)
	{
		this.accessor = acc;
		this.valueClass= accessor.getType();
		if (this.valueClass != null && nestedFields != null && nestedFields.length > 1)
		{
			this.nestedAccessors = new ValueConverter[nestedFields.length - 1];
			ValueConverter fi = null;
			Class fieldType = this.valueClass;
			for (int i = 1; i < nestedFields.length; i++)
			{
				if ((fi = ValueConverter.getFieldAccessor(fieldType, nestedFields[i])) == null)
				{
					throw new RuntimeException(String.format("Property %s's nested field %s is not existing", name, nestedFields[i]));
				}
				this.nestedAccessors[i - 1] = fi;
				fieldType = fi.getType();
			}
		}
		this.useAccessor = Property.class != this.valueClass;
	}
	/**
	 * Maps flag bit 2 to 4 and bit 32 to 0x10, e.g. flags 34 gives 0x14; other bits are dropped.
	 */
	public final byte computeFlags() {
		byte f=0;
		if(hasFlag(2))
			f|=4;
		if(hasFlag(32))
			f|=0x10;
		return f;

	}

	/**
	 * Every bit of value must be set: with flags 2, hasFlag(3) is false.
	 */
	public final boolean hasFlag(int value) {
		return (flags& value)==value;
	}
	
	/**
	 * The result goes out through o[0]. On the accessor route the chain stops at the first null
	 * and true is returned even for null. On the Property route, false means there is no fieldName
	 * or no such property.
	 */
	public final boolean readValue(A3DObject node, Object[] o) {
	
		if(this.useAccessor)
		{
			Object val=null;
			if(this.accessor!=null)
			{
				val=this.accessor.getValue(node);
			}
			if(val!=null&&nestedAccessors!=null)
			{
				for(int i=0;val!=null&&i<nestedAccessors.length;i++)
				{
					ValueConverter acc=nestedAccessors[i];
					val=acc.getValue(val);

				}
			}
			o[0]=val;
			return true;
		}
		else
		{
			//For Property object
			Property prop;
			if(this.fieldName!=null&&(prop=node.getProperties().findProperty(this.fieldName))!=null)
			{
				o[0] = prop.getValue();
				return true;
			}
			else
			{
				o[0] = null;
				return false;
			}

		}
	}

	/**
	 * Recurses down to the last nested accessor, sets the value there, and writes each
	 * intermediate object back into its owner on the way out.
	 */
	private Object setNested(Object val, Object value, int index) {
		boolean isEnd = index == nestedAccessors.length - 1;
		ValueConverter fieldInfo = nestedAccessors[index];
		if (isEnd)
		{
			fieldInfo.setValue( val,value);
			return val;
		}
		Object src = fieldInfo.getValue(val);
		src = setNested(src, value, index + 1);
		fieldInfo.setValue(val,src);
		return val;
	}
	
	public final void writeValue(A3DObject node, Object o) {
		if(this.useAccessor)
		{
			Object value=o;
			Object owner=null;
			try
			{
				if (this.nestedAccessors != null) {
					if (this.accessor != null) {
						owner = this.accessor.getValue(node);
					}
					value = setNested(owner, value, 0);
				}

				if (this.accessor != null) {
					this.accessor.setValue(node, value);
				}
			}
			catch (Exception ex) {
				// Any failure in the accessor chain becomes an IllegalArgumentException naming the
				// alias, without the cause attached.
				throw new IllegalArgumentException(String.format("Cannot update property %s on %s", this.alias, node));
			}
		}
		else
		{
			Property val=null;
			
			if(!useAccessor)
			{
				if(this.accessor!=null)
				{
					val=(Property)this.accessor.getValue(node);
				}
				else
				{
					//Update the key property
					String targetProp=this.fieldName;
					if(this.fieldName!=null)
					{
						val = node.getProperties().findProperty(targetProp);
						// A missing property is created, so without an accessor the write fails
						// only when fieldName is null.
						if (val == null)
							val = node.getProperties().createProperty(targetProp);
					}
				}
			}
			if(val==null)
			{
				throw new IllegalStateException("Cannot set value to "+node.getClass() + "."+ ((this.alias!=null)?this.alias:this.name));
			}
			val.setValue(o);//Set the actual value
		}
	}
	
	public final String toString()
	{
		return String.format("[FbxPropertyInfo: Alias=%s, Name=%s]",alias,this.name);
	}
}
