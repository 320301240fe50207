package com.aspose.threed;

final class U3dShadingDescription
{
	int index;

	/**
	 * The largest textureLayerCount across entries sets how many UV rows buildMesh fills.
	 */
	int textureLayerCount;

	boolean hasSpecularColors;

	boolean hasDiffuseColors;

	int[] indices;
}
