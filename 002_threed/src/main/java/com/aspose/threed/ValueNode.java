/*
 * ThreeMfResource of a given kind whose typed value is set only at construction.
 */
package com.aspose.threed;

final class ValueNode<T> extends ThreeMfResource
{
	private T value;

	public final T getValue()
	{
		return this.value;
	}

	public ValueNode(NodeKind kind, T value)
	{
		super(kind);
		this.value = value;
	}
}
