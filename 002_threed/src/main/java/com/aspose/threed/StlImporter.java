/*
 * Reads a binary STL stream into a scene as one mesh on a new child of the root node. After an
 * 80-byte header and a triangle count, each record gives a normal, three corners and a 2-byte
 * attribute. Corners and normals each pass through their own deduplicator, so equal values share
 * one index. When the loop ends, the deduplicated lists become the mesh's control points and
 * normal data. Both deduplicators are created once in the constructor and filled by each read.
 */
package com.aspose.threed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

class StlImporter
        implements Importer
{
    private Mesh mesh;
    private StlLoadOptions importOptions;
    private VertexDeduplicator vertices;
    private VertexDeduplicator normals;
    private VertexElementNormal normalElement;


    private Scene readTriangles(Scene scene, BinaryReader reader, IOConfig loadOptions)
            throws IOException
    {
        // Settings come from the given options as StlLoadOptions, so the flip, normal
        // recalculation and cancellation below all read from this object.
        importOptions = IOConfig.resolve(StlLoadOptions.stlLoadOptionsFactory, loadOptions);

        scene.getAssetInfo().setAxisSystem(StlPlugin.axisSystem);
        mesh = new Mesh("");
        normalElement = new VertexElementNormal();
        mesh.getVertexElements().add(normalElement);
        // With polygon mapping and index-to-direct references, the normal element needs exactly
        // one index per polygon, appended in the same order as createPolygon.
        normalElement.setMappingMode(MappingMode.POLYGON);
        normalElement.setReferenceMode(ReferenceMode.INDEX_TO_DIRECT);

        // The header is skipped unread; the little-endian triangle count follows it.
        reader.skip(80);
        int triangleCount;
        {
            triangleCount = reader.readInt(  );
        }

        // A truncated file ends the loop silently. Faces read before it are kept. Other
        // exceptions, including cancellation, are passed on to the caller.
        try {
            // the triangle count is an unsigned 32-bit value
            long loopResult = 0xFFFFFFFFL & triangleCount;

            // When set, corners and normals are converted to Z-up before deduplication, so equal
            // values are matched after conversion.
            boolean useZUp = this.importOptions.flipCoordinateSystem;

            int[] indexes = new int[3];

            FVector3[] points = (FVector3[]) ArrayFactory.fVector3Factory.create(3);

            for (int faceIndex = 0; faceIndex < loopResult; faceIndex++) {
                float x = reader.readFloat(  );
                float y = reader.readFloat(  );
                float z = reader.readFloat(  );

                for (int i = 0; i < 3; i++) {
                    float pointX = reader.readFloat(  );
                    float pointY = reader.readFloat(  );
                    float pointZ = reader.readFloat(  );
                    points[i].x = pointX;
                    points[i].y = pointY;
                    points[i].z = pointZ;
                }
                // left is counter clock
                if (importOptions.getRecalculateNormal()) {
                    // The normal stored in the file is replaced by one computed from the corners,
                    // taken in the order 0, 2, 1.
                    FVector3 normal = ValueHelpers.triangleNormal(points, 0, 2, 1);
                    x = normal.x;
                    y = normal.y;
                    z = normal.z;
                }
                if (useZUp) {
                    for (int i = 0; i < 3; i++) {
                        TransformMatrices.convertToZUp(
                                points[i]);
                        indexes[i] = vertices.addVertex(points
                                [i]);
                    }
                    FVector3 normal;
                    normal = new FVector3(x, y, z);
                    TransformMatrices.convertToZUp(normal);
                    int normalIndex = normals.addVertex(normal);
                    // Each face adds exactly one normal index, keeping the index list the same
                    // length as the polygon count.
                    normalElement.indices.add(normalIndex);
                }
                else
                {
                    for (int i = 0; i < 3; i++) {
                        indexes[i] = vertices.addVertex(points[i]);
                    }
                    int normalIndex = normals.addVertex(new FVector3(x, y, z));
                    normalElement.indices.add(normalIndex);
                }
                mesh.createPolygon(indexes[0], indexes[1], indexes[2]);
                Cancellation.checkCancelled(importOptions.cancellationToken);

                // The attribute field is read and discarded, completing the 50-byte record: 12
                // floats (48 bytes) plus 2.
                reader.readUnsignedShort();
            }
        } catch (IOException ex) {
            // The reader reports a cut-off record as an IOException with the stream at its end.
            if (!reader.isAtEnd())
                throw ex;
        } catch (Exception ex) {
            // Checked exceptions other than IOException are wrapped, so callers only see
            // IOException or unchecked ones.
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }

        VertexDeduplicator source = vertices;
        // Control points are added only after the loop, so the indices returned by addVertex and
        // used in createPolygon point into this appended list.
        mesh.controlPoints.appendAll(source.vertices);
        source = normals;
        normalElement.data.assignFrom(new CurveData(source.vertices));
        Mesh mesh = this.mesh;
        // add scene objects
        Scene targetScene = scene;
        Node node = new Node(mesh.getName());
        node.setName(mesh.getName());
        node.setEntity(mesh);
        targetScene.getRootNode().getChildNodes().add(node);
        return scene;
    }

    @Override
    public void importInto(ImportContext context)
            throws IOException
    {

        // UTF-8 is the fallback when the options name no encoding.
        Charset charset = context.getOptions().resolveEncoding(StandardCharsets.UTF_8);
        BinaryReader reader = new BinaryReader(context.getStream(), charset);
        readTriangles(context.getScene(), reader, context.getOptions());
    }

    /**
     * Sets up the deduplicators that readTriangles depends on.
     */
    public StlImporter()
    {
        try {
            vertices = new VertexDeduplicator();
            normals = new VertexDeduplicator();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
