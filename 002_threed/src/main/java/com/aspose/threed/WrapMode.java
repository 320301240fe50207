package com.aspose.threed;

/** 
 The type determines how textures are wrapped.
*/
public enum WrapMode
{
	/** 
 Texture repeats.
 
*/
	WRAP,
	/** 
 Texture gets clamped.
 
*/
	CLAMP,
	/** 
 Texture is mirror repeated.
 
*/
	MIRROR,
	/** 
 Texture is mirrored once.
 
*/
	MIRROR_ONCE,
	/** 
 Texture gets border around it with specified color.
 
*/
	BORDER
}
