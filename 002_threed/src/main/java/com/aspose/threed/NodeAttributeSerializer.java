package com.aspose.threed;

import java.io.IOException;

final class NodeAttributeSerializer extends ObjectSerializer
{

    public NodeAttributeSerializer()
    {
        // Both type names are handled here. createObject ignores the type key, so each yields a
        // plain NodeAttribute.
        super(NodeAttribute.class, "NodeAttribute", "LodGroup");
    }
    
    //region Implements Serializer
    @Override
    public final A3DObject createObject(Scene arg0, TypeKey arg1, String arg2)
    {
        return new NodeAttribute(arg2);
    }

    @Override
    protected final void writeProperties(ExportContext arg0, A3DObject arg1, FbxWriter arg2) throws IOException
    {
        NodeAttribute el = (NodeAttribute) arg1;
        // Only the entity's properties are written.
        arg0.writeProperties(arg2, el);
    }
    //endregion

}
