/*
 * ThreeMfResource of kind OBJECT holding an object's name, description, an optional MeshBuilder
 * and an array of SceneObjectData entries, plus the xmlNode it was read from; all are plain
 * settable fields.
 */
package com.aspose.threed;

final class ModelNode extends ThreeMfResource
{
	private String name;
	private String description;
	private MeshBuilder mesh;
	private SceneObjectData[] objects;
	public Node xmlNode;

	public final String getName()
	{
		return this.name;
	}

	public final void setName(String value)
	{
		this.name = value;
	}

	public final String getDescription()
	{
		return this.description;
	}

	public final void setDescription(String value)
	{
		this.description = value;
	}

	public final MeshBuilder getMesh()
	{
		return this.mesh;
	}

	public final void setMesh(MeshBuilder value)
	{
		this.mesh = value;
	}

	public final SceneObjectData[] getObjects()
	{
		return this.objects;
	}

	public final void setObjects(SceneObjectData[] value)
	{
		this.objects = value;
	}

	public ModelNode()
	{
		super(NodeKind.OBJECT);
	}
}
