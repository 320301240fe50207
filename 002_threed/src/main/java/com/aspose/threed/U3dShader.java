/*
 * Shader settings; U3dNodeTreeBuilder attaches phong to nodes whose names resolve to this shader.
 */
package com.aspose.threed;

final class U3dShader
{
	String name;
	int type = 1;
	float shininess;
	int sourceFormat = 0x617;
	int targetFormat = 0x604;
	int channelCount = 1;
	int flags;
	int mode;
	String materialName;
	PhongMaterial phong;
	ShaderLayer[] layers = new ShaderLayer[0];
}
