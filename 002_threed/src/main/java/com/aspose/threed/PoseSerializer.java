/*
 * Reads and writes FBX Pose objects, and is registered under the header "BindPose" as well as
 * "RestPose". readProperties maps Type to a PoseType, skips Version and NbPoseNodes, and turns
 * each PoseNode block into a BonePose; any other property goes to the base class. writeProperties
 * emits the same properties, and getHeaderName picks the header from the pose type.
 */
package com.aspose.threed;

import java.io.IOException;

final class PoseSerializer  extends ObjectSerializer
{
	@Override
	public final A3DObject createObject(Scene scene, TypeKey key, String name)
	{
		return new Pose(name);
	}

	public PoseSerializer()
	{
		super(Pose.class, "Pose", "BindPose");
		infos.add(new TypeKey("Pose", "RestPose"));
	}

	@Override
	public final boolean readProperties(FbxSceneReader context, A3DObject obj, PropertyReader reader) throws IOException
	{
		Pose pose = (Pose)obj;
		String name = reader.getName();
		if ("Type".equals(name))
		{
			String type = reader.getString(0);
			// A Type value other than these two leaves the pose type unchanged, but the property
			// still counts as handled.
			if ("BindPose".equals(type))
			{
				pose.setPoseType(PoseType.BIND_POSE);
			}
			else if ("RestPose".equals(type))
			{
				pose.setPoseType(PoseType.SNAPSHOT);
			}
			return true;
		}
		if ("Version".equals(name))
		{
			return true;
		}
		if ("NbPoseNodes".equals(name))
		{
			return true;
		}
		if ("PoseNode".equals(name))
		{
			Node node = null;
			boolean property = false;
			// The identity matrix is used when a PoseNode has no Matrix child.
			Matrix4 matrix = Matrix4.getIdentity();
			Enumerator enumerator = reader.enumerator();
			while (enumerator.moveNext())
			{
				PropertyReader subReader = (PropertyReader)enumerator.getCurrent();
				String propertyName = subReader.getName();
				if ("Node".equals(propertyName))
				{
					A3DObject targetObject = context.findObject(subReader.getValue(0));
					// A target that cannot be found or is not a Node leaves node null, and the
					// PoseNode is then dropped.
					node = targetObject instanceof Node ? (Node)targetObject : (Node)null;
				}
				else if ("Matrix".equals(propertyName))
				{
					matrix.copyFrom(readMatrix(subReader, context));
				}
				else if ("Local".equals(propertyName))
				{
					property = subReader.getBool(0);
				}
			}

			BonePose bonePose = null;
			if (node != null)
			{
				bonePose = new BonePose();
				bonePose.setNode(node);
				bonePose.setLocal(property);
				bonePose.setMatrix(matrix);
			}
			if (bonePose != null)
			{
				pose.getBonePoses().add(bonePose);
			}
			return true;
		}
		return super.readProperties(context, obj, reader);
	}

	@Override
	protected final void writeProperties(ExportContext context, A3DObject obj, FbxWriter writer) throws IOException
	{
		Pose pose = (Pose)obj;
		writer.writeProperty("Type", pose.getPoseType() == PoseType.BIND_POSE ? "BindPose" : "RestPose");
		// Version is always written as 100, and NbPoseNodes is the number of bone poses.
		writer.writeProperty("Version", 100);
		writer.writeProperty("NbPoseNodes", pose.getBonePoses().size());
		for (BonePose bonePose : pose.getBonePoses())
		{
			writer.beginNode("PoseNode");
			writer.beginBlock();
			writer.writeProperty("Node", context.getObjectId(bonePose.getNode()));
			writeProperty(writer, "Matrix", bonePose.getMatrix().toArray());
			if (pose.getPoseType() == PoseType.SNAPSHOT)
			{
				// Local is written as 1 or 0, and only for SNAPSHOT poses; on reading, it is
				// parsed with getBool.
				writer.writeProperty("Local", bonePose.isLocal() ? 1 : 0);
			}
			writer.endBlock();
			// Closes the node opened by beginNode("PoseNode").
			writer.endProperty();
		}
	}

	@Override
	protected final String getHeaderName(A3DObject obj, TypeKey key)
	{
		Pose pose = (Pose)obj;
		return pose.getPoseType() == PoseType.BIND_POSE ? "BindPose" : "RestPose";
	}
}
