/*
 * Reads and writes the geometry part of an FBX scene and links what is connected to it. On read,
 * readProperties routes each child node: LayerElement nodes become vertex elements attached to the
 * geometry, GeometryVersion is ignored, the Layer node is skipped, and anything else goes to the
 * base reader. On write, writeProperties and writeEntityProperties both end in writeObject, which
 * emits the layer elements through writeLayers. Links run through linkObjectsTyped into the
 * addChild overloads, where a deformer joins the geometry's deformer list; on export, writeEntity
 * connects each deformer back to its geometry. The static helpers only forward to the shared
 * vector, index and weight readers and writers.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.List;

/**
 * Base of the geometry handlers: objects go in the "Geometry" group and are named
 * "Geometry::name"; the helpers give the names the geometry handlers call the shared
 * readers and writers by. Registered alone, it serves the whole "Geometry" group as plain
 * geometry. It also reads and writes the layer elements (normals, UVs, materials) and the
 * layer that lists them.
 */
class ObjectHandler extends ObjectSerializer<A3DObject>
{
    public ObjectHandler()
    {
        // Registered this way it serves Geometry objects under an empty name.
        this(Geometry.class, "");
    }

    protected ObjectHandler(Class<?> objectClass, String name)
    {
        super(objectClass, "Geometry", name, "Geometry");
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        // Whatever type key is passed, a plain Geometry is created.
        return new Geometry(name);
    }

    @Override
    public boolean readProperties(FbxSceneReader context, A3DObject obj, PropertyReader node) throws IOException
    {
        return this.readProperty(context, obj, node);
    }

    // Geometry-specific children; the base falls back to the children common to all objects.
    public boolean readProperty(FbxSceneReader context, A3DObject obj, PropertyReader node) throws IOException
    {
        String name = node.getName();
        // A LayerElement node on an object that is not a Geometry is not handled here and falls
        // through to the base reader.
        if (obj instanceof Geometry && name.startsWith("LayerElement"))
        {
            readLayerElement(context, (Geometry) obj, node);
            return true;
        }
        if ("GeometryVersion".equals(name))
            return true;
        // The Layer node only lists elements that readLayerElement already attached, so its
        // children are consumed and dropped; writeLayers rebuilds the list on export.
        if ("Layer".equals(name))
        {
            node.consumeChildren();
            return true;
        }
        return super.readProperties(context, obj, node);
    }

    /**
     * The position of a name in these arrays is used as the enum ordinal in both directions
     * (values()[index] on read, ordinal() on write), so their order must match the declaration
     * order of MappingMode and ReferenceMode.
     */
    private static final String[] MAPPING_NAMES = {"ByControlPoint", "ByPolygonVertex", "ByPolygon", "ByEdge", "AllSame"};
    private static final String[] REFERENCE_NAMES = {"Direct", "Index", "IndexToDirect"};

    private static VertexElement readLayerElement(FbxSceneReader context, Geometry geometry, PropertyReader node) throws IOException
    {
        String name = node.getName();
        VertexElement element = null;
        // Layer element kinds other than these three leave element null; the loop still walks
        // their children but skips each one, nothing is added, and null is returned.
        if ("LayerElementNormal".equals(name))
            element = new VertexElementNormal();
        else if ("LayerElementUV".equals(name))
            element = new VertexElementUV();
        else if ("LayerElementMaterial".equals(name))
            element = new VertexElementMaterial();
        for (Enumerator<PropertyReader> it = node.enumerator(); it.moveNext();)
        {
            PropertyReader child = it.getCurrent();
            String cn = child.getName();
            if (element == null)
                continue;
            if ("Name".equals(cn))
                element.setName(child.getString(0));
            else if ("MappingInformationType".equals(cn))
            {
                String v = child.getString(0);
                // "ByVertice" and "ByVertex" both mean CONTROL_POINT; any other name is looked up,
                // so "ByPolygon" gives index 2 and values()[2], and an unknown name throws
                // ImportException.
                element.setMappingMode("ByVertice".equals(v) || "ByVertex".equals(v) ? MappingMode.CONTROL_POINT : MappingMode.values()[indexOf(MAPPING_NAMES, v)]);
            }
            else if ("ReferenceInformationType".equals(cn))
                element.setReferenceMode(ReferenceMode.values()[indexOf(REFERENCE_NAMES, child.getString(0))]);
            else if ("Normals".equals(cn) || "UV".equals(cn))
            {
                double[] d = readDoubles(child, context);
                VertexElementFVector fv = (VertexElementFVector) element;
                // Values are read in tuples of 2 for UVs and 3 for normals, and a trailing partial
                // tuple is dropped: 7 doubles with stride 3 give two vectors. UVs get z = 0, and
                // every vector gets w = 1.
                int stride = "UV".equals(cn) ? 2 : 3;
                for (int i = 0; i + stride <= d.length; i += stride)
                    fv.getData().add(new FVector4((float) d[i], (float) d[i + 1], stride == 3 ? (float) d[i + 2] : 0f, 1f));
            }
            else if ("UVIndex".equals(cn) || "NormalsIndex".equals(cn) || "Materials".equals(cn))
                element.setIndices(readInts(child, context));
        }
        // The element is attached only after all of its children have been read.
        if (element != null)
            geometry.addElement(element);
        return element;
    }

    private static int indexOf(String[] names, String name) throws ImportException
    {
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equals(name))
                return i;
        }
        // Reached only when no name matches, so readLayerElement fails instead of picking a wrong
        // mode.
        throw new ImportException("Unsupported layer element mode " + name);
    }

    private static double[] readDoubles(PropertyReader node, FbxSceneReader reader) throws IOException
    {
        // In version 6100 the values sit on the node itself and node.getCount() gives how many are
        // valid; other versions take them from the reader context array and use its size.
        WeightList w = reader.getVersionInfo().version == 6100 ? node.doubleValues : reader.getContext().asDoubleArray();
        int n = reader.getVersionInfo().version == 6100 ? node.getCount() : w.size();
        double[] ret = new double[n];
        if (n > 0)
            System.arraycopy(w.data, 0, ret, 0, n);
        return ret;
    }

    private static int[] readInts(PropertyReader node, FbxSceneReader reader) throws IOException
    {
        // Same version split as readDoubles: version 6100 copies the node's first getCount() ints,
        // and other versions use the context array.
        if (reader.getVersionInfo().version == 6100)
            return java.util.Arrays.copyOf(node.intValues, node.getCount());
        return reader.getContext().asIntArray();
    }

    /**
     * Writes the geometry's normal, UV and material elements, then the layer 0 that lists them.
     */
    protected static void writeLayers(FbxWriter writer, Geometry geometry) throws IOException
    {
        // Running count per kind (normal, UV, material) that gives each element its typed index
        // within its kind, so two UV elements get 0 and 1.
        int[] typed = new int[3];
        StringBuilder types = new StringBuilder();
        java.util.ArrayList<Object[]> entries = new java.util.ArrayList<Object[]>();
        // Works on a copy so that a synthesized material element is written but never added to the
        // geometry.
        java.util.ArrayList<VertexElement> elements = new java.util.ArrayList<VertexElement>(geometry.getVertexElements());
        // Only a Mesh with no material element whose parent node has a material gets a synthesized
        // element.
        if (geometry instanceof Mesh && geometry.getElement(VertexElementType.MATERIAL) == null && geometry.getParentNode() != null && geometry.getParentNode().getMaterial() != null)
        {
            // a material set on the node alone still needs a layer, or other readers drop it
            VertexElementMaterial allSame = new VertexElementMaterial();
            // A single index 0 under INDEX_TO_DIRECT points every polygon at the node's first
            // material.
            allSame.setReferenceMode(ReferenceMode.INDEX_TO_DIRECT);
            allSame.getIndices().add(0);
            elements.add(allSame);
        }
        for (VertexElement e : elements)
        {
            String nodeName;
            int slot;
            if (e instanceof VertexElementNormal) { nodeName = "LayerElementNormal"; slot = 0; }
            else if (e instanceof VertexElementUV) { nodeName = "LayerElementUV"; slot = 1; }
            else if (e instanceof VertexElementMaterial) { nodeName = "LayerElementMaterial"; slot = 2; }
            else continue;
            writer.beginNode(nodeName);
            writer.writeInt(typed[slot]);
            writer.beginBlock();
            writer.writeProperty("Version", 101);
            writer.writeProperty("Name", e.getName());
            // CONTROL_POINT is written as "ByVertice", one of the two spellings readLayerElement
            // accepts.
            writer.writeProperty("MappingInformationType", e.getMappingMode() == MappingMode.CONTROL_POINT ? "ByVertice" : MAPPING_NAMES[e.getMappingMode().ordinal()]);
            writer.writeProperty("ReferenceInformationType", REFERENCE_NAMES[e.getReferenceMode().ordinal()]);
            if (slot < 2)
            {
                List<FVector4> data = ((VertexElementFVector) e).getData();
                // Normals keep x, y, z and UVs keep x, y; w is never written, so it comes back as
                // 1 on read.
                int stride = slot == 0 ? 3 : 2;
                double[] d = new double[data.size() * stride];
                for (int i = 0; i < data.size(); i++)
                {
                    FVector4 v = data.get(i);
                    d[i * stride] = v.x;
                    d[i * stride + 1] = v.y;
                    if (stride == 3)
                        d[i * stride + 2] = v.z;
                }
                writer.writeProperty(slot == 0 ? "Normals" : "UV", d);
            }
            // Materials always carry their index array; normals and UVs carry one only when the
            // reference mode is not DIRECT.
            if (slot == 2 || e.getReferenceMode() != ReferenceMode.DIRECT)
                writer.writeProperty(slot == 0 ? "NormalsIndex" : slot == 1 ? "UVIndex" : "Materials", ArrayConverter.toPrimitiveInts(e.getIndices().toArray(new Integer[0])));
            writer.endBlock();
            writer.endProperty();
            // Post-increment records the index this element was just written under, then advances
            // the count for the next element of the same kind.
            entries.add(new Object[] {nodeName, typed[slot]++});
        }
        // With no written elements there is no Layer node at all.
        if (entries.isEmpty())
            return;
        // One Layer 0 lists every written element in write order, by type name and typed index.
        writer.beginNode("Layer");
        writer.writeInt(0);
        writer.beginBlock();
        writer.writeProperty("Version", 100);
        for (Object[] entry : entries)
        {
            writer.beginNode("LayerElement");
            writer.beginBlock();
            writer.writeProperty("Type", (String) entry[0]);
            writer.writeProperty("TypedIndex", (int) (Integer) entry[1]);
            writer.endBlock();
            writer.endProperty();
        }
        writer.endBlock();
        writer.endProperty();
    }

    // Geometry bodies write their own data through writeObject, which the handlers end with the
    // layer elements of the geometry.
    @Override
    protected void writeProperties(ExportContext context, A3DObject obj, FbxWriter writer) throws IOException
    {
        this.writeObject(context, obj, writer);
    }

    protected void writeObject(ExportContext context, A3DObject obj, FbxWriter writer) throws IOException
    {
        if (obj instanceof Geometry)
            writeLayers(writer, (Geometry) obj);
    }

    protected static void readIndexArray(PropertyReader node, FbxSceneReader reader, IntegerList value) throws IOException
    {
        // Clears first so the list ends up holding exactly the indices read, not appended to old
        // content.
        value.clear();
        for (int i : readInts(node, reader))
            value.add(i);
    }

    // Objects connected to a geometry: entities and other objects each have a hook; both end in
    // the property and bind point links of the base.
    @Override
    protected void linkObjectsTyped(FbxSceneReader reader, A3DObject child, String childProperty, A3DObject top, String property)
    {
        // The static type of top picks the overload: entities go through readChildEntity and other
        // objects through readChildObject.
        if (top instanceof Entity)
            this.addChild(reader, child, childProperty, (Entity) top, property);
        else
            this.addChild(reader, child, childProperty, top, property);
    }

    protected void addChild(FbxSceneReader context, A3DObject child, String name, Entity parent, String property)
    {
        this.readChildEntity(context, child, name, parent, property);
    }

    protected void addChild(FbxSceneReader context, A3DObject child, String name, A3DObject parent, String property)
    {
        this.readChildObject(context, child, name, parent, property);
    }

    protected void readChildEntity(FbxSceneReader context, A3DObject child, String name, Entity parent, String property)
    {
        // A deformer linked to a geometry without a property name joins its deformer list; every
        // other link goes to the base bind point handling.
        if (property == null && child instanceof Deformer && parent instanceof Geometry)
            ((Geometry) parent).getDeformers().add((Deformer) child);
        else
            this.linkBindPoints(context, child, parent, property);
    }

    protected void readChildObject(FbxSceneReader context, A3DObject child, String name, A3DObject parent, String property)
    {
        this.linkBindPoints(context, child, parent, property);
    }

    // Connections of an exported geometry: entities go through writeEntity.
    @Override
    protected void addConnections(ExportContext context, A3DObject object)
    {
        // Entities go through writeEntity so that their deformers are connected as well; other
        // objects get the base connections only.
        if (object instanceof Entity)
            this.writeEntity(context, (Entity) object);
        else
            super.addConnections(context, object);
    }

    protected void writeEntity(ExportContext context, Entity entity)
    {
        // Base connections come first, then each deformer is connected to the geometry, the
        // counterpart of readChildEntity on import.
        super.addConnections(context, entity);
        if (entity instanceof Geometry)
            for (Deformer deformer : ((Geometry) entity).getDeformers())
                context.connect(deformer, entity);
    }

    // The part of a geometry body common to all geometries: its layer elements.
    protected final void writeEntityProperties(ExportContext context, Entity entity, FbxWriter writer) throws IOException
    {
        this.writeObject(context, entity, writer);
    }

    protected static void readControlPoints(PropertyReader node, FbxSceneReader reader, PointCollector value) throws IOException
    {
        readVector3s(node, reader, value);
    }

    protected static void writeControlPoints(FbxWriter writer, String name, FbxGlobalSettings s, PointCollector value) throws IOException
    {
        writeVector3s(writer, name, s, value);
    }

    protected static void writeIntArray(FbxWriter writer, String name, int[] value) throws IOException
    {
        // The cast to Object selects the generic writeProperty overload for the int array.
        writer.writeProperty(name, (Object) value);
    }

    protected static void writeValues(FbxWriter writer, String name, FbxGlobalSettings s, PointCollector value) throws IOException
    {
        writeVector3s(writer, name, s, value);
    }

    protected static void writeVectors(FbxWriter writer, String name, FbxGlobalSettings s, PointCollector value) throws IOException
    {
        writeVector3s(writer, name, s, value);
    }

    protected static void writeVectors(FbxWriter writer, String name, FbxGlobalSettings s, CurveData value) throws IOException
    {
        writeFVector3s(writer, name, s, value);
    }

    // Control points of curves and surfaces keep their weight as the fourth component.
    protected static void writePoints(FbxWriter writer, String name, FbxGlobalSettings s, PointCollector value) throws IOException
    {
        writeVector4s(writer, name, s, value);
    }

    protected final <U> void writeArray(ArrayFactory<U> factory, FbxWriter writer, String name, List<U> value) throws IOException
    {
        // writeArray and writeInts both forward to writeList unchanged.
        this.writeList(factory, writer, name, value);
    }

    protected final <U> void writeInts(ArrayFactory<U> factory, FbxWriter writer, String name, List<U> value) throws IOException
    {
        this.writeList(factory, writer, name, value);
    }

    protected static void readValues(PropertyReader node, FbxSceneReader reader, PointCollector value) throws IOException
    {
        readVector3s(node, reader, value);
    }

    protected static void readValues(PropertyReader node, FbxSceneReader reader, IndexList value) throws IOException
    {
        readIndices(node, reader, value);
    }

    protected static void readVectors(PropertyReader node, FbxSceneReader reader, PointCollector value) throws IOException
    {
        readVector3s(node, reader, value);
    }

    protected static void readVectors(PropertyReader node, FbxSceneReader reader, CurveData value) throws IOException
    {
        readFVector3s(node, reader, value);
    }

    protected static void readPoints(PropertyReader node, FbxSceneReader reader, PointCollector value) throws IOException
    {
        readVector4s(node, reader, value);
    }

    protected static void readDoubleArray(PropertyReader node, FbxSceneReader reader, WeightList value) throws IOException
    {
        readWeights(node, reader, value);
    }
}
