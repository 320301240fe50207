/*
 * Turns IFC geometry and representation records into scene objects while the STEP reader resolves
 * entities. resolveEntity dispatches on the record type name. Loops, shells and sets come back as
 * typed values or point arrays, and edges come back as curves. Face sets, surface models and
 * triangulated or polygonal sets become Nodes holding a Mesh, and representation records wrap or
 * pass these through. IFCPROJECT renames the scene root and returns the scene, and unknown names
 * return UNHANDLED. Each branch reads its arguments from the current lexer position, mostly
 * through readList, and picks them by position.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

final class IfcShapeParser extends IfcBaseParser
{
    public IfcShapeParser()
    {
    }

    @Override
    public final Object resolveEntity(String name, int itemId, boolean isType) throws IOException, ParseException
    {
        if ("IFCCLOSEDSHELL".equals(name) ||
                "IFCOPENSHELL".equals(name) ||
                "IFCFACE".equals(name) ||
                "IFCGEOMETRICSET".equals(name) ||
                "IFCPOLYLOOP".equals(name) ||
                "IFCEDGELOOP".equals(name))
        {
            // Consumers such as IFCFACETEDBREP, addFaces and attachObject cast these results to
            // StepTypedValue and read their args.
            return readTypedValue(name);
        }
        else if ("IFCEDGE".equals(name))
        {
            //Edge: The edge is represented by a curve geometry (or sub-type of), defined in the edge element.
            //Curve geometries are treated as always oriented in the topology structure, hence no references to the IfcOrientedEdge are needed.
            ArrayList<Object> objects = readList();
            // The list is read only to advance past the record's arguments; the edge itself
            // resolves to null.
            return null;
        }
        else if ("IFCORIENTEDEDGE".equals(name))
        {
            ArrayList<Object> objects = readList();
            // Argument 2 is the already-resolved edge curve and argument 3 the orientation flag; a
            // false flag wraps the curve with ReversedCurve.
            Curve curve = (Curve) objects.get(2);
            boolean orientation = (Boolean) objects.get(3);
            if (!orientation)
            {
                return ReversedCurve.wrap(curve);
            }
            return curve;
        }
        else if ("IFCEDGECURVE".equals(name))
        {
            ArrayList<Object> objects = readList();
            // An edge curve resolves to whatever its argument 2, the edge geometry, resolved to.
            return objects.get(2);
        }
        else if ("IFCPLANE".equals(name))
        {
            ArrayList<Object> args = readList();
            // Only argument 0, the position, is kept, tagged with the IFCPLANE name.
            return new StepTypedValue("IFCPLANE", args.get(0));
        }
        else if ("IFCFACEOUTERBOUND".equals(name) ||
            "IFCFACEBOUND".equals(name))
        {
            // The loop and the orientation boolean are read one at a time instead of through
            // readList; the result is the loop's args, its boundary points.
            StepTypedValue polyLoop = (StepTypedValue) readValue(-1);
            boolean isOrientedAsFace = this.readBoolean();

            if (!isOrientedAsFace)
            {
                //The IfcFaceOuterBound has a redundant attribute Orientation. It has been included for the specific purpose to support Boolean closed solids != TRUE.
                //For non closed solids, or for faces with more than one bound this inverse orientation is explicitly asserted, because the orientation of LOOP is undefined.
                reverseObjects(polyLoop.args, 0, polyLoop.args.length);
            }

            return polyLoop.args;
        }
        else if ("IFCFACETEDBREP".equals(name))
        {
            int line = itemId;
            // The first argument is read as an entity reference and parsed to an id (0 if it does
            // not parse). The lexer is marked at that entity's stored position, the shell is read,
            // and the position is restored so parsing of the current record can continue.
            int entityId = ValueHelpers.parseInt(readToken(22).toString(), 0);
            long position = lexer.mark(entityIds.get(entityId));
            StepTypedValue fSet = (StepTypedValue) readValue(entityId);
            lexer.restore(position);
            Mesh mesh = new Mesh();
            PolygonBuilder polygonBuilder = new PolygonBuilder();
            // Each shell arg is cast to a typed value whose args are bounds arrays of Vector3
            // points; each bounds array becomes one polygon whose indexes come from
            // polygonBuilder.addVertex.
            for (int i = 0; i < fSet.args.length; i++)
            {
                StepTypedValue faces = (StepTypedValue) fSet.args[i];
                for (int j = 0; j < faces.args.length; j++)
                {
                    Object[] bounds = (Object[]) faces.args[j];
                    int[] polygon = new int[bounds.length];
                    for (int k = 0; k < bounds.length; k++)
                    {
                        Vector3 bpa = Struct.byVal((Vector3) bounds[k]);
                        polygon[k] = polygonBuilder.addVertex(new FVector4(new FVector3(bpa), 1f));
                    }
                    mesh.polygons.add(polygon);
                }
            }
            // The builder's vertices are appended once, after all polygons, so polygon indexes
            // match their order in the builder.
            mesh.controlPoints.appendFrom(polygonBuilder.vertices);
            // Mesh and node are named after the record id, for example #42.
            mesh.setName("#" + line);
            return new Node(mesh.getName(), mesh);
        }
        else if ("IFCFACEBASEDSURFACEMODEL".equals(name) ||
                 "IFCSHELLBASEDSURFACEMODEL".equals(name))
        {
            return buildSurfaceModel();
        }
        else if ("IFCCONNECTEDFACESET".equals(name))
        {
            ArrayList<Object> objects = readList();
            // The face array in argument 0 is returned bare, without a wrapper.
            return (Object[]) objects.get(0);
        }
        else if ("IFCBUILDINGELEMENTPROXYTYPE".equals(name))
        {
            return buildProxy();
        }
        else if ("IFCPROJECT".equals(name))
        {
            ArrayList<Object> objects = readList();
            String name1 = (String) objects.get(2);
            // Argument 2, the project name, renames the scene root, and the scene itself is the
            // resolved value.
            scene.getRootNode().setName(name1);
            return this.scene;
        }
        else if ("IFCPRODUCTDEFINITIONSHAPE".equals(name))
        {
            ArrayList<Object> objects = readList();
            // Argument 2, the representations array, is returned bare.
            return (Object[]) objects.get(2);
        }
        else if ("IFCSHAPEREPRESENTATION".equals(name))
        {
            return buildShapeRepresentation();
        }
        else if ("IFCGEOMETRICREPRESENTATIONCONTEXT".equals(name))
        {
            ArrayList<Object> objects = readList();
            // Representation contexts are read only to advance the lexer and resolve to null.
            return null;
        }
        else if ("IFCGEOMETRICREPRESENTATIONSUBCONTEXT".equals(name))
        {
            ArrayList<Object> objects = readList();
            return null;
        }
        else if ("IFCMAPPEDITEM".equals(name))
        {
            ArrayList<Object> objects = readList();
            //Ignore TargetCS
            Object o0 = objects.get(0);
            Object o1 = objects.get(1);
            // A mapped item resolves to argument 0, the mapping source, so it shares whatever that
            // representation map resolved to.
            return o0;
        }
        else if ("IFCREPRESENTATIONMAP".equals(name))
        {
            ArrayList<Object> objects = readList();
            //Ignore AxisPlacement
            Object o0 = objects.get(0);
            Object o1 = objects.get(1);
            // A representation map resolves to argument 1, its mapped representation.
            return o1;
        }
        else if ("IFCTRIANGULATEDIRREGULARNETWORK".equals(name))
        {
            return buildTin();
        }
        else if ("IFCTRIANGULATEDFACESET".equals(name))
        {
            ArrayList<Object> objects = readList();
            return createTriangulatedMesh(objects);
        }
        else if ("IFCINDEXEDPOLYGONALFACE".equals(name))
        {
            ArrayList<Object> value = readList();
            return value.get(0); // TODO holes info will lost
        }
        else if ("IFCPOLYGONALFACESET".equals(name))
        {
            return buildPolygonalFaceSet();
        }
        else if ("IFCCARTESIANPOINTLIST3D".equals(name))
        {
            return readPointList();
        }
        else
        {
            return UNHANDLED;
        }
    }

    /**
     * Argument 0 holds the shells; each is a typed face set or an array of them, and all their
     * faces go into one mesh returned in an unnamed Node.
     */
    private Object buildSurfaceModel() throws IOException, ParseException
    {
        ArrayList<Object> objects = readList();
        Object[] shells = (Object[]) objects.get(0);
        PolygonBuilder polygonBuilder = new PolygonBuilder();
        Mesh mesh = new Mesh();
        for (int i = 0; i < shells.length; ++i)
        {
            if (shells[i] instanceof StepTypedValue)
            {
                addFaces(mesh, polygonBuilder, (StepTypedValue)shells[i]);
            }
            else if (shells[i] instanceof Object[])
            {
                Object[] faceArray = (Object[])shells[i];
                for (int j = 0; j < faceArray.length; j++)
                {
                    addFaces(mesh, polygonBuilder, (StepTypedValue)faceArray[j]);
                }
            }
        }
        mesh.controlPoints.appendFrom(polygonBuilder.vertices);
        return new Node("", mesh);
    }

    /**
     * Each arg that is not a typed value must be an array of Vector3 points and becomes one
     * polygon. The caller appends polygonBuilder's vertices afterwards, so these indexes point
     * into the builder's list.
     */
    private void addFaces(Mesh mesh, PolygonBuilder polygonBuilder, StepTypedValue faceSet)
    {
        for (int i = 0; i < faceSet.args.length; ++i)
        {
            Object facesInSet = faceSet.args[i];
            if (facesInSet instanceof StepTypedValue)
            {
                // read the nested set, then go on with this set's next item
                addFaces(mesh, polygonBuilder, (StepTypedValue)facesInSet);
                continue;
            }

            Object[] cfsFaces = ((Object[])facesInSet);
            int[] newPolygon = new int[cfsFaces.length];
            for (int j = 0; j < cfsFaces.length; ++j)
            {
                Vector3 v = (Vector3)cfsFaces[j];
                newPolygon[j] = polygonBuilder.addVertex(new FVector4(new FVector3(v), 1f));
            }
            mesh.addPolygon(newPolygon);
        }
    }

    /**
     * Argument 1 names the new Node, and each item of argument 3 is attached to it through
     * attachObject.
     */
    private Object buildShapeRepresentation() throws IOException, ParseException
    {
        ArrayList<Object> objects = readList();
        //ignore ContextOfItems
        Object contextOfItems = objects.get(0);
        Object representationIdentifier = objects.get(1);
        Object requestedRepresentationIdentifier = objects.get(2);
        Object[] items = (Object[]) objects.get(3);
        //TODO parse representation type
        Node node = new Node();
        node.setName((String) representationIdentifier);
        for (int i = 0; i < items.length; i++)
        {
            attachObject(node, items[i]);
        }
        return node;
    }

    /**
     * Entities become the node's entity and Nodes its children, both through settings. An
     * IFCGEOMETRICSET is expanded recursively so its members attach to this same node. Bounding
     * boxes and other typed values are not attached.
     */
    private void attachObject(Node node, Object item)
    {
        //Ignore IfcLabel
        if (item instanceof Entity)
        {
            settings.addEntity(node, (Entity)((item instanceof Entity) ? item : null));
        }
        else if (item instanceof Node)
        {
            settings.addChild(node, (Node)((item instanceof Node) ? item : null));
        }
        else if (item instanceof BoundingBox)
        {
        }
        else if (item instanceof StepTypedValue)
        {
            //TODO attach to parent node
            StepTypedValue typeItem = (StepTypedValue)item;
            if ("IFCGEOMETRICSET".equals(typeItem.name))
            {
                for (int j = 0; j < typeItem.args.length; j++)
                {
                    attachObject(node, typeItem.args[j]);
                }
            }
        }
    }

    /**
     * Argument 0 is a list of x, y, z triples, each of which must be Doubles, collected with w
     * 1.0. An optional argument 1 is kept as is. The points travel in args[0], where
     * createTriangulatedMesh and buildPolygonalFaceSet read them back.
     */
    private Object readPointList() throws IOException, ParseException
    {
        ArrayList<Object> objects = readList();
        Object[] coords = (objects.get(0) instanceof Object[]) ? (Object[]) objects.get(0) : null;
        Object ids = objects.size() > 1 ? objects.get(1) : null;
        PointCollector points = new PointCollector(coords.length, 1.0);
        for (int i = 0; i < coords.length; i++)
        {
            Object[] coord = (Object[]) coords[i];
            points.addPoint4d((Double) coord[0], (Double) coord[1], (Double) coord[2], 1.0);
        }

        return new StepTypedValue("IFCCARTESIANPOINTLIST3D", points, ids);
    }

    /**
     * Argument 0 must be the point list from readPointList and argument 3 the triangle index
     * entries. Only the first three indexes of each entry are used, each 1-based and reduced by
     * one; example: (1, 2, 3) becomes polygon 0, 1, 2.
     */
    private static Object createTriangulatedMesh(ArrayList<Object> objects)
    {
        Mesh mesh = new Mesh();
        StepTypedValue coordList = (StepTypedValue)((objects.get(0) instanceof StepTypedValue) ? objects.get(0) : null);
        Object closed = objects.get(1);
        Object normals = objects.get(2);
        Object[] coordIndex = (Object[]) objects.get(3);
        Object pnIndex = objects.get(4);
        PointCollector points = (PointCollector)((coordList.args[0] instanceof PointCollector) ? coordList.args[0] : null);
        mesh.controlPoints.assignFrom(points);
        for (int i = 0; i < coordIndex.length; i++)
        {
            Object[] faceIndex = (Object[]) coordIndex[i];
            mesh.createPolygon(FileExtensions.toNumber(faceIndex[0]).intValue() - 1, FileExtensions.toNumber(faceIndex[1]).intValue() - 1, FileExtensions.toNumber(faceIndex[2]).intValue() - 1);
        }
        return new Node("", mesh);
    }

    /**
     * Builds the triangle mesh as for a face set, then reads argument 5, one flag per triangle. A
     * flag of -1 marks the triangle in a Hole element and -2 in a Void element. Each element is
     * created on first use and sized to the flag count, and other values leave the triangle
     * unmarked. Example: flags (0, -1, -1) create one Hole element with entries 1 and 2 set.
     */
    private Object buildTin() throws IOException, ParseException
    {
        ArrayList<Object> objects = readList();
        Object[] stripFlags = (Object[]) objects.get(5);
        Node node = (Node) createTriangulatedMesh(objects);
        Mesh mesh = (Mesh) node.getEntity();
        VertexElementHole voids = null;
        VertexElementHole holes = null;
        for (int i = 0; i < stripFlags.length; i++)
        {
            int sflag = FileExtensions.toNumber(stripFlags[i]).intValue();
            switch (sflag)
            {
                case 0:
                    break;
                case -1:
                    //CW
                    if (holes == null)
                    {
                        holes = (VertexElementHole) settings.createVertexElement(mesh, VertexElementType.HOLE, MappingMode.POLYGON, ReferenceMode.DIRECT);
                        holes.data.setSize(stripFlags.length);
                        holes.setName("Hole");
                    }
                    holes.data.set(i, true);
                    break;
                case -2:
                    //CCW
                    if (voids == null)
                    {
                        voids = (VertexElementHole) settings.createVertexElement(mesh, VertexElementType.HOLE, MappingMode.POLYGON, ReferenceMode.DIRECT);
                        voids.data.setSize(stripFlags.length);
                        voids.setName("Void");
                    }
                    voids.data.set(i, true);
                    break;
                default:
                    break;
            }
        }
        return node;
    }

    /**
     * Like createTriangulatedMesh, but each entry of argument 2 may hold any number of 1-based
     * indexes, all reduced by one; example (4, 5, 6, 7) becomes the quad 3, 4, 5, 6.
     */
    private Object buildPolygonalFaceSet() throws IOException, ParseException
    {
        ArrayList<Object> objects = readList();
        Mesh mesh = new Mesh();
        StepTypedValue coordList = (StepTypedValue)((objects.get(0) instanceof StepTypedValue) ? objects.get(0) : null);
        Object closed = objects.get(1);
        Object[] coordIndex = (Object[]) objects.get(2);
        Object pnIndex = objects.get(3);
        PointCollector points = (PointCollector)((coordList.args[0] instanceof PointCollector) ? coordList.args[0] : null);
        mesh.controlPoints.assignFrom(points);
        for (int i = 0; i < coordIndex.length; i++)
        {
            Object[] faceIndex = (Object[]) coordIndex[i];
            int[] polygon = new int[faceIndex.length];
            for (int j = 0; j < faceIndex.length; j++)
            {
                polygon[j] = FileExtensions.toNumber(faceIndex[j]).intValue() - 1;
            }
            mesh.addPolygon(polygon);
        }
        return new Node("", mesh);
    }

    /**
     * Argument 2 names a new Node, and the already-resolved Nodes in argument 6 become its
     * children. The node is both added under the scene root and returned.
     */
    private Object buildProxy() throws IOException, ParseException
    {
        ArrayList<Object> objects = readList();
        Node node = new Node();
        Object[] nodeArray = (Object[]) objects.get(6);
        String name = (String) objects.get(2);
        node.setName(name);
        for (int j = 0; j < nodeArray.length; j++)
        {
            Node newNode = (Node) nodeArray[j];
            settings.addChild(node, newNode);
        }
        settings.addChild(scene.getRootNode(), node);
        return node;
    }

    /**
     * Reverses the first len items of the array in place
     *
     * @param source array to reverse
     * @param start not used
     * @param len number of items to reverse
     */
    public static void reverseObjects(Object[] source, int start, int len) {
        ArrayUtils.rangeCheck(source, source.length, 0, len);
        // Swaps pairs from both ends inward for len / 2 steps; example len 5 swaps 0 with 4 and 1
        // with 3, leaving 2 in place.
        for (int i = 0, j = len - 1, k = len / 2; i < k; i++, j--) {
            Object tmp = source[i];
            source[i] = source[j];
            source[j] = tmp;
        }
    }
}
