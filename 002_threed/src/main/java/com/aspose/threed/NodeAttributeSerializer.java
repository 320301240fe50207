/*
 * Serializer for NodeAttribute objects, registered under the names NodeAttribute and LodGroup.
 * createObject builds a NodeAttribute from the name alone, ignoring scene and type key.
 * writeProperties hands the object to the export context's generic property writer.
 */
package com.aspose.threed;

import java.io.IOException;

final class NodeAttributeSerializer extends ObjectSerializer
{

    public NodeAttributeSerializer()
    {
        super(NodeAttribute.class, "NodeAttribute", "LodGroup");
    }
    
    //region Implements Serializer
    @Override
    public final A3DObject createObject(Scene scene, TypeKey typeKey, String name)
    {
        return new NodeAttribute(name);
    }

    @Override
    protected final void writeProperties(ExportContext context, A3DObject obj, FbxWriter writer) throws IOException
    {
        NodeAttribute el = (NodeAttribute) obj;
        context.writeProperties(writer, el);
    }
    //endregion

}
