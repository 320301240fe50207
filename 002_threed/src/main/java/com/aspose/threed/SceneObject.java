package com.aspose.threed;

/**
 * Base of objects that belong to a scene; the scene is set when the object joins the scene's
 * library or node tree.
 * Each placement gives a parent name and a local transform. The array can be null or empty.
 */
public class SceneObject extends A3DObject
{
	Scene scene;
	Placement[] placements;

	public SceneObject() {
		super();
	}

	public SceneObject(String name) {
		super(name);
	}
}
