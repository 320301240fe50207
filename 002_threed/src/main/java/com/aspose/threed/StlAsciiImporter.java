package com.aspose.threed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads ASCII STL: each solid becomes one mesh node, each facet one polygon with its normal.
 */
class StlAsciiImporter implements Importer
{
    /**
     * Results come back through one-element arrays. Both are reset to "" first, so a false return
     * never leaves stale values. Text after '#' is dropped. The line splits at whichever of the
     * first space or tab comes first: "vertex 1 2 3" gives "vertex" and "1 2 3". Returns false for
     * null, blank or comment-only lines.
     */
    private static boolean splitKeyword(String sline, String[] keyword, String[] result)
    {
        keyword[0] = "";
        result[0] = "";
        if (sline == null)
            return false;
        sline = sline.trim();
        int hashPos = sline.indexOf('#');
        if (hashPos != -1)
            sline = TextHelper.trimEnd(sline.substring(0, hashPos));
        if (sline != null && sline.length() != 0)
        {
            int nextSpace = sline.indexOf(' ');
            int nextTab = sline.indexOf('\t');
            int min = -1;
            if (nextSpace == -1 && nextTab == -1)
            {
                keyword[0] = sline.trim();
            }
            else
            {
                if (nextSpace == -1)
                {
                    min = nextTab;
                }
                else if (nextTab != -1 && nextSpace > nextTab)
                {
                    min = nextTab;
                }
                else
                {
                    min = nextSpace;
                }
                keyword[0] = sline.substring(0, min).trim();
                result[0] = sline.substring(min + 1).trim();
            }
            return true;
        }
        return false;
    }

    @Override
    public void importInto(ImportContext context) throws IOException
    {
        // Overwrites any encoding the caller set.
        context.getOptions().setEncoding( StandardCharsets.UTF_8);
        Utf8TextReader reader = new Utf8TextReader(context.getStream());
        Scene scene = context.getScene();
        IOConfig config = context.getOptions();
        StlLoadOptions options = IOConfig.resolve(StlLoadOptions.stlLoadOptionsFactory, config);
        String[] str1 = new String[1];
        String[] str2 = new String[1];

        scene.getAssetInfo().setAxisSystem(StlPlugin.axisSystem);
        PointCollector points = PointCollector.ofOnes();
        CurveData vs = CurveData.ofVector3(10);
        Mesh mesh = null;
        PolygonBuilder pb = null;
        VertexElementNormal ne = null;
        FVector3 normal = new FVector3();
        PointCollector vts = PointCollector.ofOnes();
        // Checks cancellation once per line, so a long file can be stopped between lines.
        while (!reader.isEnd())
        {
            LoadOptions op = (LoadOptions)config;
            Cancellation.checkCancelled(op.cancellationToken);//添加取消任务
            String line = reader.readLine();

            if (splitKeyword(line, str1, str2))
            {
                String kw = str1[0];
                String rest = str2[0];
                if ("solid".equals(kw))
                {
                    mesh = new Mesh(rest);
                    // Fresh lists per solid: the mesh and its normal element keep the old ones.
                    points = PointCollector.ofOnes();
                    vs = CurveData.ofVector3(10);
                    pb = new PolygonBuilder(mesh);
                    VertexElement ve = mesh.createElement(VertexElementType.NORMAL);
                    ne = ve instanceof VertexElementNormal ? (VertexElementNormal) ve : null;

                    ne.setMappingMode(MappingMode.POLYGON);
                    ne.setReferenceMode(ReferenceMode.DIRECT);
                    continue;
                }
                if ("vertex".equals(kw))
                {
                    vts.addPoint3Vector(Vector3.parse(rest));
                    continue;
                }
                if ("facet".equals(kw))
                {
                    // For "facet normal nx ny nz", the second split drops the word after "facet",
                    // leaving the three components to parse. Clearing vts here keeps each facet's
                    // vertices separate.
                    splitKeyword(rest, str1, str2);
                    normal.copyFrom(FVector3.parse(str2[0]));
                    vts.clear();
                    continue;
                }
                if ("endfacet".equals(kw))
                {
                    // Facets with fewer than three vertices, or that come before any "solid" line,
                    // add nothing.
                    if (pb != null && vts.size() >= 3)
                    {
                        if (options.getRecalculateNormal())
                        {
                            //compute triangle normal
                            normal.copyFrom(new FVector3(ValueHelpers.triangleNormal(vts.getVector3(0), vts.getVector3(2), vts.getVector3(1))));
                        }
                        // This is the squared length. Only normals with squared length in (0.99,
                        // 1.01) keep the facet, roughly length 0.995 to 1.005. For example, (0.6,
                        // 0.8, 0) gives 1.0 and is kept, while a zero normal drops the facet.
                        float len = normal.x * normal.x + normal.y * normal.y + normal.z * normal.z;
                        if (len > 0.990000000000D && len < 1.0100000000000D)
                        {
                            pb.begin();

                            // Each vertex is appended as a new control point with no sharing, so
                            // its index is always the current last position.
                            for (int i = 0; i < vts.size(); i++)
                            {
                                points.addVector(vts.getVector(i));
                                pb.addVertex(points.size() - 1);
                            }
                            pb.end();
                            // Exactly one normal is added per polygon built, which keeps the
                            // normal list aligned with POLYGON mapping and DIRECT reference.
                            vs.addVector3(normal);
                        }
                    }
                    continue;
                }
                // Any keyword starting with "endsolid" closes the mesh; one seen before a "solid"
                // line is ignored.
                if (!kw.startsWith("endsolid") || mesh == null)
                    continue;
                mesh.controlPoints.assignRaw(points);
                ne.data.assignFrom(vs);
                Mesh m = mesh;
                Scene s = scene;
                // The node takes the mesh's name, which is the text after "solid".
                Node dwg = new Node(m.getName());
                dwg.setName(m.getName());
                dwg.setEntity(m);
                s.getRootNode().getChildNodes().add(dwg);
            }
        }
    }
}
