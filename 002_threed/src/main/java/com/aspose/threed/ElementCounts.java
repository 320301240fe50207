package com.aspose.threed;

/**
 * Running totals per element kind. seekFrame adds and removes frame counts, and callers read the
 * values as unsigned.
 */
final class ElementCounts
{
	/**
	 The face count.
	 
	*/
	int faceTotal;

	/**
	 The current frame.
	 
	*/
	int currentFrame;

	/**
	 The normal count.
	 
	*/
	int normalTotal;

	/**
	 The color count.
	 
	*/
	int colorTotal;

	/**
	 The specular count.
	 
	*/
	int specularTotal;

	/**
	 The uv layer count.
	 
	*/
	int uvTotal;

	/**
	 The material count.
	 
	*/
	int materialTotal;

	int pointTotal;
}
