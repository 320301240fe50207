package com.aspose.threed;

/**
 * Each placement gives a parent name and a local transform. The array can be null or empty.
 */
class SceneObject
{
	String name;
	Placement[] placements;
}
