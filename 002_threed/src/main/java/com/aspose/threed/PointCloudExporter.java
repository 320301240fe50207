/*
 * Collects each geometry reachable from the scene root, paired with its node's global transform,
 * and passes the whole list to a subclass's writePoints for encoding. Entities that can become
 * meshes are converted to point clouds, plain geometries are passed as they are, and other
 * entities are skipped. The control-point total lives in a field that each export resets before
 * the walk. A subclass therefore receives the count of all points before it writes any.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;

abstract class PointCloudExporter implements SceneExporter
{
	private int _pointCount = 0;

	@Override
	public final void export(Scene scene, Stream stream, SaveOptions options) throws IOException
	{
		final ArrayList<PointCloudExport> exports = new ArrayList<PointCloudExport>();
		_pointCount = 0;
		scene.rootNode.accept(new NodeVisitor() {
			@Override
			public final boolean call(Node node)
			{
				if (!node.getEntities().isEmpty())
				{
					Matrix4 globalTransform = node.evaluateGlobalTransform(true);
					for (int i = 0; i < node.getEntities().size(); i++)
					{
						Entity entity = (Entity) node.getEntities().get(i);
						Geometry geometry = null;
						// IMeshConvertible is tested first, so an entity that is also a Geometry
						// is exported through its converted mesh.
						if (entity instanceof IMeshConvertible)
						{
							geometry = PointCloud.fromGeometry(((IMeshConvertible) entity).toMesh());
						}
						else if (entity instanceof Geometry)
						{
							geometry = (Geometry) entity;
						}
						if (geometry != null)
						{
							PointCloudExport export = new PointCloudExport();
							PointCloudExporter.this._pointCount += geometry.controlPoints.count;

							export.transform.copyFrom(globalTransform);
							export.geometry = geometry;
							exports.add(export);
						}
					}
				}
				return true;
			}
		});
		writePoints(stream, options, _pointCount, exports);
	}

	protected static class PointCloudExport
	{
		public Matrix4 transform = new Matrix4();
		public Geometry geometry;
	}

	protected abstract void writePoints(Stream stream, SaveOptions options, int pointCount, ArrayList<PointCloudExport> exports) throws IOException;
}
