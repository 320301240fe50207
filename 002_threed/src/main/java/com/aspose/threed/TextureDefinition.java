/*
 * Plain holder for one texture entry; samplers starts as an empty array.
 */
package com.aspose.threed;

final class TextureDefinition
{
	String name;
	int flags = 0xf;
	int index;
	int coordIndex;
	Texture texture;
	ParseContext[] samplers = new ParseContext[0];
}
