/*
 * Mutable record of an index, transform, label and untyped data; the transform starts null.
 */
package com.aspose.threed;

final class SceneObjectData
{
	public int index;
	public Matrix4 transform;
	public String label;
	private Object data;

	public final Object getData()
	{
		return this.data;
	}

	public final void setData(Object value)
	{
		this.data = value;
	}
	public SceneObjectData()
	{
		this.transform = null;
	}
}
