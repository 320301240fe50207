/*
 * Writes a scene as ASCII STL text. Meshes are gathered with their transforms from the root node,
 * optionally moved into the axis system set in the save options, triangulated, and written as
 * facets. All meshes share a single solid block, named after the first mesh. Every facet's normal
 * comes from per-polygon normal data where present, otherwise from its points.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StlSceneWriter extends TextureExporter {
    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws IOException {
        AsciiWriter writer = new AsciiWriter(stream);
        Node root = scene.getRootNode();
        ArrayList<Map.Entry<Matrix4, Mesh>> meshes = new ArrayList<Map.Entry<Matrix4, Mesh>>();
        StlPlugin.collectMeshes(meshes, root);
        Matrix4 conv = Matrix4.getIdentity();
        StlSaveOptions stlOptions = IOConfig.resolve(StlSaveOptions.stlSaveOptionsFactory, options);
        // The axis conversion applies only when flipping is on and a target axis system is set;
        // otherwise conv stays the identity.
        if (stlOptions.flipCoordinateSystem) {
            if (stlOptions.getAxisSystem() != null) {
                AxisSystem gltfSystem = AxisSystem.fromAssetInfo(scene.getAssetInfo());
                conv.copyFrom(TransformMatrices.conversionMatrix(gltfSystem, stlOptions.getAxisSystem()));
            }
        }
        if (!meshes.isEmpty()) {
            String solidName = "solid";
            int meshIndex = 0;
            for (Map.Entry<Matrix4, Mesh> entry : meshes) {
                Mesh mesh = entry.getValue();
                // Conversion is multiplied in after the mesh's own transform, so the axis change
                // acts on already-placed coordinates.
                Matrix4 transform = Matrix4.mul(conv, entry.getKey());
                // Normals turn with the vertices: by the inverse transpose, without translation.
                Matrix4 normalTransform = transform.inverse().transpose();
                // Only the first mesh opens the solid, so its name, when non-empty, names the
                // whole output, e.g. "solid Box".
                if (meshIndex == 0) {
                    if (mesh.getName() != null && mesh.getName().length() > 0) {
                        solidName = solidName + " " + mesh.getName();
                    }
                    writer.write(solidName);
                    writer.writeNewLine();
                }
                mesh = PolygonModifier.triangulate(mesh);
                VertexElement element = mesh.getElement(VertexElementType.NORMAL);
                VertexElementNormal normalElement = element instanceof VertexElementNormal ? (VertexElementNormal)element : null;
                List<Vector4> vertices = mesh.getControlPoints();
                int normalIndex = 0;
                // Only normals mapped per polygon are used; any other mapping mode means every
                // facet normal is computed from points.
                boolean polygonBaseNormal = normalElement != null && normalElement.getMappingMode() == MappingMode.POLYGON;
                // Indexed normals (the binary reader shares equal ones) are looked up through their index.
                int normalCount = polygonBaseNormal ? (normalElement.referenceMode == ReferenceMode.INDEX_TO_DIRECT ? normalElement.indices.size() : normalElement.getData().size()) : 0;
                for (int[] polygon : mesh) {
                    FVector3 normal = new FVector3();

                    if(normalIndex < normalCount)
                        normal.copyFrom(normalElement.data.getVector3(normalElement.resolveIndex(polygon[0], normalIndex, 0)));
                    else
                        normal.copyFrom(new FVector3(ValueHelpers.triangleNormal(mesh.controlPoints.getVector3(polygon[0]),
                                mesh.controlPoints.getVector3(polygon[2]), mesh.controlPoints.getVector3(polygon[1]))));

                    // Cancellation is checked once per facet, so a cancel can stop with some
                    // facets already written.
                    Cancellation.checkCancelled(options.cancellationToken);

                    // A w of 0 drops the translation part, and the result is renormalized since
                    // the inverse transpose can change length.
                    Vector3 transformed = new Vector3(Matrix4.mul(normalTransform, new Vector4(new Vector3(normal), 0))).normalize();
                    writer.write("facet normal " + String.format("%f %f %f", transformed.x, transformed.y, transformed.z));
                    writer.writeNewLine();
                    writer.write("outer loop");
                    writer.writeNewLine();
                    for (int t = 0; t < polygon.length; ++t) {
                        int index = polygon[t];
                        Vector4 v = vertices.get(index).clone();
                        v.copyFrom(Matrix4.mul(transform, v));
                        // A w of 0 is treated as 1 to avoid dividing by zero; otherwise the point
                        // is projected, e.g. (2, 4, 6, 2) becomes (1, 2, 3).
                        double w = v.w == 0 ? 1.0d : v.w;
                        Vector3 unit = new Vector3(v.x / w, v.y / w, v.z / w);
                        writer.write("vertex " + String.format("%f %f %f", unit.x, unit.y, unit.z));
                        writer.writeNewLine();
                    }
                    writer.write("endloop");
                    writer.writeNewLine();
                    writer.write("endfacet");
                    writer.writeNewLine();
                    ++normalIndex;
                }
                ++meshIndex;
            }
            writer.write("endsolid");
            writer.writeNewLine();
        } else {
            // With no meshes an empty solid is still written, so the output is never blank.
            writer.write("solid");
            writer.writeNewLine();
            writer.write("endsolid");
            writer.writeNewLine();
        }
        // Flushing pushes any buffered text into the stream before returning.
        writer.flush();
    }
}
