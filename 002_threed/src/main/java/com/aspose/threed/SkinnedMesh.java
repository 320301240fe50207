/*
 * Refers to a model resource through skinId; getNames returns the live joint name list, which
 * starts empty.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class SkinnedMesh extends SceneObject implements NameListSource
{
	int version;
	String skinId;
	ArrayList<String> jointNames;

	@Override
	public final ArrayList<String> getNames()
	{
		return jointNames;
	}

	public SkinnedMesh()
	{
		this.version = 1;
		this.jointNames = new ArrayList<String>();
	}
}
