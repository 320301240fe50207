/*
 * A texture subclass that adds nothing to TextureBase beyond a constructor taking a name.
 */
package com.aspose.threed;

class ProceduralTexture extends TextureBase
{
	public ProceduralTexture(String name)
	{
		super(name);
	}
}
