package com.aspose.threed;

final class ShapeInfo
{
	int index;

	/**
	 * The largest vertexCount across entries sets how many UV rows buildMesh fills.
	 */
	int vertexCount;

	boolean closed;

	boolean hidden;

	int[] indices;
}
