/*
 * Plain holder of a name, a path and a transform that starts null.
 */
package com.aspose.threed;

final class NodeInfo
{
	public NodeInfo()
	{
		this.transform = null;
	}

	public String name;
	public String path;
	public Matrix4 transform;
}
