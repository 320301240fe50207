/*
 * Holds the name and values of one decoded node and is reused from node to node. The DataType
 * given to reset picks the storage: DOUBLE values go to a WeightList, INT values to an int array,
 * and all others to an Object array. close asks the owning reader to skip the rest of the node,
 * and enumerator asks it for the children.
 */
package com.aspose.threed;

import java.io.Closeable;
import java.io.IOException;

final class PropertyReader implements Enumerable<PropertyReader>, Closeable
{
	private String name;

	public final String getName() {
		return name;
	}

	int[] intValues;
	private int count;
	private DataType type = DataType.UNDEFINED;
	private Object[] values;
	WeightList doubleValues;
	PropertyReader parent;
	private FbxReaderBase reader;
	/**
	 * Absolute stream offset where this node's record ends; enumeration of its children stops
	 * there.
	 */
	long endPosition;

	public PropertyReader(FbxReaderBase reader, PropertyReader parent)
	{
		this.reader=reader;
		this.parent=parent;
	}

	public final int getCount()
	{
		return this.count;
	}

	public final void addValue(Object v)
	{
		ensureCapacity();
		values[count++]=v;
	}
	/**
	 * On a DOUBLE node the value goes to doubleValues; otherwise it is boxed.
	 */
	public final void addDouble(double v)
	{
		ensureCapacity();
		if(type==DataType.DOUBLE)
			doubleValues.replaceAt(count++,v);
		else
			values[count++] = v;
	}

	public final void addLong(long v)
	{
		ensureCapacity();
		if(type==DataType.INT)
		{
			// Narrowed to int, keeping only the low 32 bits.
			intValues[count++]=(int)v;
		}
		else
		if(type==DataType.DOUBLE)
		{
			doubleValues.replaceAt(count++,v);

		}else
			values[count++] = v;
	}

	private void ensureCapacity()
	{
		if(type==DataType.DOUBLE)
		{
			if(doubleValues==null||doubleValues.size()<=count)
			{
				// Grows to twice the larger of the current size and 500, e.g. null becomes 1000
				// and 1000 becomes 2000.
				int newLen = ( Math.max( ( ( doubleValues != null) ? doubleValues.size() : 0),500)) <<1;
				if(doubleValues==null) doubleValues=new WeightList();
				doubleValues.resizeZeroed(newLen);
			}
		}else if(type==DataType.INT)
		{
			if(intValues==null||intValues.length<=count)
			{
				int newLen = ( Math.max( ( ( intValues != null) ? intValues.length : 0),500)) <<1;
				int[] t2=new int[newLen];
				if(intValues!=null&&count>0) java.lang.System.arraycopy(intValues,0,t2,0,count);
				intValues =t2;
			}
		}
		else{
			if(values==null||values.length<=count)
			{
				// Object storage starts at 20 slots and doubles after that, copying the existing
				// entries.
				int newLen = ( Math.max( ( ( values != null) ? values.length : 0),10)) <<1;
				Object[] t2=new Object[newLen];
				if(values!=null&&count>0) java.lang.System.arraycopy(values,0,t2,0,count);
				values=t2;
			}
		}

	}

	/**
	 * Only count, name and type are reset; storage is kept and grown to at least max(10, size), so
	 * old entries past count stay until overwritten.
	 */
	public final void reset(String name, int size, DataType type)
	{
		this.count=0;
		this.name=name;
		this.type =type;
		if(size>0)
		{
			int alloc=Math.max(10,size);
			if(type==DataType.DOUBLE)
			{
				if(doubleValues==null||doubleValues.size()<alloc)
					if(doubleValues==null)
						doubleValues=new WeightList(alloc);
					else
						doubleValues.resizeZeroed(alloc);
			}
			else if(type==DataType.INT)
			{
				if(intValues==null||intValues.length<alloc)
					intValues =new int[alloc];
			}else
			{
				if(values==null||values.length<alloc)
					values=new Object[alloc];
			}
		}
	}

	/**
	 * Moving through every child makes the enumerator close each one, which advances the stream
	 * past all of them.
	 */
	public final void consumeChildren() {
		Enumerator<PropertyReader> enumerator=enumerator();
		while (enumerator.moveNext())
		{
			enumerator.getCurrent();
		}
	}

	/**
	 * Reads the Object store only, so on DOUBLE or INT nodes it does not return the typed values.
	 */
	public final Object getValue(int index)
	{
		return  values[index];
	}
	public final String toString()
	{
		StringBuilder builder=new StringBuilder();
		builder.append(name);
		builder.append(": ");
		for(int i=0;i<count;i++)
		{
			if(i>0)
			{
				builder.append(", ");
			}
			builder.append(values[i]);
		}
		return builder.toString();
	}

	public final int getInt(int index){
		if (type == DataType.INT) return intValues[index];
		// On non-INT nodes the boxed value is converted, so a double is truncated.
		return FileExtensions.toNumber(values[index]).intValue();
	}

	public final String  getString(int index)
	{
		// Indices out of range and non-string entries give null instead of throwing.
		if(values==null||index>=count) return null;
		Object o=values[index];
		return (o instanceof String)?(String)o:null;
	}

	public final long getLong(int index)
	{
		return FileExtensions.toNumber(values[index]).longValue();
	}

	public final char getChar(int index)
	{
		Object o=values[index];
		if(o instanceof  Character) return ((Character)o);
		if(FileExtensions.isNumber(o)) return (char)FileExtensions.toNumber(o).intValue();
		// Values that are neither chars nor numbers give the zero char.
		return '\0';
	}

	public final float  getFloat(int index)
	{
		if(type == DataType.DOUBLE) return (float)doubleValues.data[index];
		return FileExtensions.toNumber(values[index]).floatValue();
	}

	public final double  getDouble(int index)
	{
		if(type==DataType.DOUBLE) return doubleValues.data[index];
		Object o=values[index];
		// A missing boxed value reads as 0.
		if(o==null) return 0;
		return FileExtensions.toNumber(o).doubleValue();
	}

	public final boolean getBool(int index)
	{
		return getInt(index)!=0;
	}

	public final byte[] getBytes(int index)
	{
		return (values!=null&&index<count)?(byte[])values[index]:null;
	}

	public final void close() throws IOException {
		reader.skipNode(this);
	}

	public final Enumerator<PropertyReader> enumerator() {
		try {
			return reader.getChildren(this);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
