package com.aspose.threed;

import java.io.IOException;

/**
 * Handles "Model" objects: nodes with their transform properties, linked to their child nodes,
 * entities and materials by connections.
 */
final class NodeHandler extends ObjectSerializer<Node>
{
    public NodeHandler()
    {
        super(Node.class, "Model", "");
    }

    @Override
    protected String getHeaderName(Node node, TypeKey typeKey)
    {
        // The header names the kind of the first entity, "Null" for a node with none.
        Entity entity = node.getEntity();
        TypeKey entityKey = entity == null ? null : FbxUtil.typeOf(entity);
        return entityKey == null ? "Null" : entityKey.getName();
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        return new Node(name);
    }

    // Children, entities and materials are connected to the node (OO), so they are exported too.
    @Override
    protected void addConnections(ExportContext context, Node node)
    {
        super.addConnections(context, node);
        for (Entity entity : node.getEntities())
            context.connect(entity, node);
        for (Material material : node.getMaterials())
            context.connect(material, node);
        for (Node child : node.getChildNodes())
            context.connect(child, node);
    }

    @Override
    protected void writeProperties(ExportContext context, Node node, FbxWriter writer) throws IOException
    {
        writer.writeProperty("Version", 232);
        // The local transform goes into the property block as the Lcl properties.
        Transform t = node.getTransform();
        new PropertyWriter(context, node) {
            @Override
            public void writeProperties() throws IOException {
                addProperty("Lcl Translation", "Lcl Translation", "", (byte) 4, t.getTranslation(), null);
                addProperty("Lcl Rotation", "Lcl Rotation", "", (byte) 4, t.getEulerAngles(), null);
                addProperty("Lcl Scaling", "Lcl Scaling", "", (byte) 4, t.getScaling(), null);
                super.writeProperties();
            }
        }.prepareAndWrite();
    }

    @Override
    public void readMetadata(FbxSceneReader reader, A3DObject obj, FbxPropertyRecord rec)
    {
        Transform t = ((Node) obj).getTransform();
        if (!(rec.value instanceof Vector3))
            super.readMetadata(reader, obj, rec);
        else if ("Lcl Translation".equals(rec.propertyName))
            t.setTranslation((Vector3) rec.value);
        else if ("Lcl Rotation".equals(rec.propertyName))
            t.setEulerAngles((Vector3) rec.value);
        else if ("Lcl Scaling".equals(rec.propertyName))
            t.setScaling((Vector3) rec.value);
        else
            super.readMetadata(reader, obj, rec);
    }

    @Override
    public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader node) throws IOException
    {
        return "Version".equals(node.getName()) || super.readProperties(reader, obj, node);
    }

    // The child object of a connection comes in as parent, the node it belongs to as node.
    @Override
    protected void linkObjectsTyped(FbxSceneReader reader, A3DObject child, String propertyName, Node node, String objectName)
    {
        if (objectName == null && child instanceof Node)
            node.addChildNode((Node) child);
        else if (objectName == null && child instanceof Entity)
            node.addEntity((Entity) child);
        else if (objectName == null && child instanceof Material)
            node.getMaterials().add((Material) child);
        else if (child instanceof BindPoint && objectName != null && objectName.startsWith("Lcl "))
            linkBindPoints(reader, child, node.getTransform(), objectName.substring(4).replace("Rotation", "EulerAngles"));
        else
            super.linkObjectsTyped(reader, child, propertyName, node, objectName);
    }
}
