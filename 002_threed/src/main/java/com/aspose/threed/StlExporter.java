/*
 * Writes a scene as a binary STL file: an 80-byte header, a 32-bit facet count, then one 50-byte
 * record per polygon holding a normal, its vertices and a zero attribute word.
 * StlPlugin.collectMeshes gathers the meshes from the node tree, each paired with its transform.
 * Each mesh is triangulated, moved into the output axis system and written to an in-memory buffer
 * first. The facet count can then be written ahead of the facets once every mesh has been summed.
 * Cancellation is checked before and after each mesh.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StlExporter extends TextureExporter
{
    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws IOException
    {
        // Stays the identity unless a coordinate flip is requested and a target axis system is
        // set; in that case it maps the scene's axis system onto the requested one.
        Matrix4 globalToLocal = Matrix4.getIdentity();
        StlSaveOptions stlSaveOptions = IOConfig.resolve(StlSaveOptions.stlSaveOptionsFactory, options);
        if (stlSaveOptions.flipCoordinateSystem && stlSaveOptions.getAxisSystem() != null)
            globalToLocal.copyFrom(TransformMatrices.conversionMatrix(
                    scene.getAssetInfo().getAxisSystem(),
                    stlSaveOptions.getAxisSystem()
            ));
        Charset encoding = options.resolveEncoding(StandardCharsets.UTF_8);
        StreamDataOutput writer = new StreamDataOutput(stream, encoding);
        // A fixed 16-byte tag opens the header, and the 64 zero bytes below pad it to the 80 bytes
        // STL requires before the count.
        writer.write(new byte[]{
                (byte)'S', (byte)'T', (byte)'L', (byte)'E', (byte)'X', (byte)'P', (byte)' ',
                (byte)'O', (byte)'b', (byte)'j', (byte)'e', (byte)'c', (byte)'t', (byte)'0', (byte)'1', (byte)0
        }); // offset 0..15

        // empty to [16..79]
        for (int i = 0; i < 64; ++i)
            writer.writeByte(0); // Write the 80 byte header

        Node root = scene.getRootNode();

        ArrayList<Map.Entry<Matrix4, Mesh>> meshes = new ArrayList<Map.Entry<Matrix4, Mesh>>();
        StlPlugin.collectMeshes(meshes, root);
        int facetCount = 0;
        // With no meshes the file is only the header and a zero count, 84 bytes in all.
        if (meshes.isEmpty())
            writer.writeInt(0);
        else
        {
            try (MemoryStream buffer = new MemoryStream())
            {
                // Facets go to a separate buffer because the count must come before them, and the
                // count is known only after every mesh has been triangulated.
                try(StreamDataOutput facetWriter = new StreamDataOutput(buffer, StandardCharsets.UTF_8))
                {
                    // output facets to the memory stream
                    for (Map.Entry<Matrix4, Mesh> meshEntry : meshes)
                    {
                        Mesh mesh = meshEntry.getValue();
                        // Triangulating first makes the mesh's polygon count the number of facets
                        // added to the total.
                        mesh = PolygonModifier.triangulate(mesh);
                        Matrix4 localToModel = meshEntry.getKey();
                        // The axis conversion is composed on the left, so each mesh's own
                        // transform is applied first and the conversion last.
                        localToModel = Matrix4.mul(globalToLocal, localToModel);
                        // Normals turn with the vertices: by the inverse transpose, without translation.
                        Matrix4 normalTransform = localToModel.inverse().transpose();
                        VertexElement element = mesh.getElement(VertexElementType.NORMAL);
                        VertexElementNormal normals = element instanceof VertexElementNormal ? (VertexElementNormal) element : null;
                        List<Vector4> vertices = mesh.getControlPoints();
                        int polygonIndex = 0;
                        // Stored normals are used only when mapped per polygon. normalCount limits
                        // how many polygons read one; any polygon past it, or any other mapping,
                        // gets a normal computed from its vertices.
                        boolean polygonNormalVertexMapping = normals != null && normals.getMappingMode() == MappingMode.POLYGON;
                        // Indexed normals (the binary reader shares equal ones) are looked up through their index.
                        int normalCount = polygonNormalVertexMapping ? (normals.referenceMode == ReferenceMode.INDEX_TO_DIRECT ? normals.indices.size() : normals.getData().size()) : 0;
                        Cancellation.checkCancelled(options.cancellationToken);
                        facetCount += mesh.getPolygonCount();
                        // Each polygon becomes one facet: a normal and three vertices as 12 floats
                        // (48 bytes), plus a 2-byte zero attribute word, 50 bytes in all.
                        for (int[] polygon : mesh)
                        {
                            // write normals
                            if (polygonIndex < normalCount)
                            {
                                // A w of 0 makes the normal a direction, so the translation in
                                // normalTransform has no effect; the result is renormalized
                                // because the inverse transpose may scale it.
                                Vector3 normal = new Vector3(Matrix4.mul(normalTransform, new Vector4(new Vector3(normals.data.getVector3(normals.resolveIndex(polygon[0], polygonIndex, 0))), 0))).normalize();
                                facetWriter.writeFloat((float) normal.x);
                                facetWriter.writeFloat((float) normal.y);
                                facetWriter.writeFloat((float) normal.z);
                            }
                            else
                            {
                                // Control points are passed in the order 0, 2, 1, which sets the
                                // direction of the computed normal relative to the polygon's
                                // winding.
                                Vector3 normal = new Vector3(Matrix4.mul(normalTransform, new Vector4(ValueHelpers.triangleNormal(
                                        mesh.controlPoints.getVector3(polygon[0]),
                                        mesh.controlPoints.getVector3(polygon[2]),
                                        mesh.controlPoints.getVector3(polygon[1])
                                ), 0.0))).normalize();
                                facetWriter.writeFloat((float) normal.x);
                                facetWriter.writeFloat((float) normal.y);
                                facetWriter.writeFloat((float) normal.z);
                            }

                            // write polygon vertex
                            for (int i1 = 0; i1 < polygon.length; i1++)
                            {
                                Vector4 v = Matrix4.mul(localToModel, vertices.get(polygon[i1]));
                                double divisor = v.w;
                                // Divides out the homogeneous w, so a point transformed to (4, 6,
                                // 8, w = 2) is written as (2, 3, 4); a zero w is treated as 1 so
                                // nothing is divided by zero.
                                if (divisor == 0)
                                    divisor = 1;
                                facetWriter.writeFloat((float) (v.x / divisor));
                                facetWriter.writeFloat((float) (v.y / divisor));
                                facetWriter.writeFloat((float) (v.z / divisor));
                            }

                            // extra
                            facetWriter.writeShort(0);
                            polygonIndex++;
                        }
                        Cancellation.checkCancelled(options.cancellationToken);
                    }
                }

                // write facet count to the output
                writer.writeInt(facetCount);

                // dump facets to the output
                byte[] data = buffer.toArray();
                // The facet bytes follow the count: for two triangles the file is 84 + 2 × 50 =
                // 184 bytes.
                writer.write(data);
            }
        }
        writer.flush();
    }
}
