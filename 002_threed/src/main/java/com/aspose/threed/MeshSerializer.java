/*
 * Maps Mesh objects to and from named properties. Writing emits the object's common properties,
 * and only when control points exist does it add the vertices, the polygon index list, the edges
 * if any, a geometry version and the layers. Reading creates an empty Mesh by name and dispatches
 * each property by its name. Vertices and edges fill their lists, the index list is split back
 * into polygons at each negative value, subdivision settings and shapes are consumed, and anything
 * else goes to the base handler.
 */
package com.aspose.threed;

import java.io.IOException;

final class MeshSerializer extends ObjectHandler
{

    public MeshSerializer()
    {
        super(Mesh.class, "Mesh");
    }

    @Override
    protected final void writeProperties(ExportContext context, A3DObject node, FbxWriter writer) throws IOException
    {
        Mesh mesh = (Mesh) node;
        context.writeProperties(writer, mesh);

        if (mesh.controlPoints.count > 0)
        {
            this.writeValues(writer, "Vertices", context.documentInfo, mesh.controlPoints);

            // The loop fills one slot per polygon corner, so this size must equal the total number
            // of corners across all polygons.
            int[] controlPointIndeces = new int[mesh.countPolygons()];
            int p = 0;
            for (int i = 0; i < mesh.polygons.size(); i++)
            {
                int[] polygonIndices = mesh.polygons.getPolygon(i);
                int last = polygonIndices.length - 1;
                for (int j = 0; j <= last; j++)
                {
                    // Marks the end of a polygon by XOR the vertex index of the last vertex with -1 (0xffffffff),
                    // which results in -ID - 1.
                    int controlPointIndex = polygonIndices[j];
                    // Only the last corner is flipped, so triangle 0,1,2 is written as 0,1,-3, and
                    // readers can find polygon ends without a separate count array.
                    if (j == last)
                    {
                        controlPointIndex ^= 0xFFFFFFFF;
                    }
                    controlPointIndeces[p++] = controlPointIndex;
                }
            }
            this.writeArray(ArrayFactory.integerFactory, writer, "PolygonVertexIndex", java.util.Arrays.asList(ArrayConverter.box(controlPointIndeces)));
            // The Edges array is omitted entirely when there are no edges.
            if (mesh.edges.size() > 0)
                this.writeArray(ArrayFactory.integerFactory, writer, "Edges", mesh.edges);
            writer.writeProperty("GeometryVersion", 100);
            // Layers are written only inside the control-point branch, so a mesh without points
            // writes none.
            writeLayers(writer, mesh);
        }
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        return new Mesh(name);
    }

    @Override
    public final boolean readProperty(FbxSceneReader context, A3DObject obj, PropertyReader node) throws IOException
    {
        Mesh mesh = (Mesh) obj;
        node.getName();
        String pName = node.getName();

        // These subdivision settings are accepted and dropped; returning true marks them as
        // handled so the base handler never sees them.
        if ("Smoothness".equals(pName) || "PreviewDivisionLevels".equals(pName) || "RenderDivisionLevels".equals(pName)
                || "BoundaryRule".equals(pName) || "PreserveBorders".equals(pName) || "PreserveHardEdges".equals(pName)
                || "PropagateEdgeHardness".equals(pName) || "DisplaySubdivisions".equals(pName))
        {
            return true;
        }

        if ("Vertices".equals(pName))
        {
            this.readValues(node, context, mesh.controlPoints);
            context.getGlobalSettings();
            FbxUtil.isLegacyMode();
            return true;
        } else if ("PolygonVertexIndex".equals(pName))
        {
            int[] array;
            int len;
            FbxReaderBase fbxReader = context.getContext();
            // With registry version 6100 the property's own values and count are used; otherwise
            // the reader's current integer array is taken in full.
            if (fbxReader.getRegistry().version == 6100)
            {
                array = node.intValues;
                len = node.getCount();
            } else
            {
                array = fbxReader.asIntArray();
                len = array.length;
            }
            // Each negative value closes a polygon. For 0,1,-3,2,3,4,-6, -3 is restored to 2 and
            // corners 0..2 are added, then -6 is restored to 5 and 2,3,4,5 are added. Values after
            // the last negative value are never added.
            int lastSectionBeginIndex = 0;
            for (int i = 0; i < len; i++)
            {
                // Polygon indices end with fbx-id - 1 (XOR 0xFFFFFFFF)
                if (array[i] >= 0)
                    continue;
                // reverse xor with 0xFFFFFFFFL
                array[i] = array[i] ^ 0xFFFFFFFF;
                // The array is restored in place, so in the 6100 case the property's own values
                // are changed as well.
                mesh.polygons.addPolygonRange(array, lastSectionBeginIndex, i - lastSectionBeginIndex + 1);
                lastSectionBeginIndex = i + 1;
            }
            return true;
        } else if ("Edges".equals(pName))
        {
            this.readValues(node, context, mesh.edges);
            return true;
        } else if ("Shape".equals(pName))
        {
            // The first string value becomes the mesh name; the child entries are enumerated by
            // name and nothing is read from them.
            mesh.setName(node.getString(0));
            for (Enumerator shapeNode = node.enumerator(); shapeNode.moveNext();)
            {
                PropertyReader child = (PropertyReader) shapeNode.getCurrent();
                String childName = child.getName();
                if ("Indexes".equals(childName))
                {

                } else if ("Vertices".equals(childName))
                {

                } else if ("Normals".equals(childName))
                {

                }
            }
            return true;
        }
        // Unrecognised names go to the base handler, which decides whether they are consumed.
        return super.readProperty(context, mesh, node);
    }
}
