/*
 * Plain settings for one shader layer; both matrices start as the identity.
 */
package com.aspose.threed;

final class ShaderLayer
{
	String name;
	int mode = 0;
	int blendMode = 1;
	float weight = 1.0f;
	float threshold = 0.5f;
	int layerFlags = 0x0;
	Matrix4 matrix = Matrix4.getIdentity();
	Matrix4 uvMatrix = Matrix4.getIdentity();
	int channel = 3;
}
