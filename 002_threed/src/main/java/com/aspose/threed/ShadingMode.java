/*
 * Lists six named shading modes as plain enum constants.
 */
package com.aspose.threed;

enum ShadingMode
{
	HARD_SHADING,
	WIRE_FRAME,
	FLAT_SHADING,
	LIGHT_SHADING,
	TEXTURE_SHADING,
	FULL_SHADING
}
