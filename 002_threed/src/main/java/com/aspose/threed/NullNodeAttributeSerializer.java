/*
 * Serializer registered for NullNodeAttribute under the "NodeAttribute" and "Null" keys. On import
 * it creates the entity from its name and skips the TypeFlags property, leaving every other
 * property to the base reader. On export it writes the common properties together with a TypeFlags
 * property of "Null".
 */
package com.aspose.threed;

import java.io.IOException;

final class NullNodeAttributeSerializer extends ObjectSerializer
{
    public NullNodeAttributeSerializer()
    {
        super(NullNodeAttribute.class, "NodeAttribute", "Null");
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey data, String name)
    {
        return new NullNodeAttribute(name);
    }

    @Override
    public final boolean readProperties(FbxSceneReader context, A3DObject localObj, PropertyReader property)
            throws IOException
    {
        if ("TypeFlags".equals(property.getName()))
        {
            //skip reading TypeFlags
            return true;
        }
        return super.readProperties(context, localObj, property);
    }

    @Override
    protected final void writeProperties(ExportContext el, A3DObject entity, FbxWriter m)
            throws IOException
    {
        NullNodeAttribute ld = (NullNodeAttribute) entity;
        // Version 7200 writes the common properties before TypeFlags; every other version writes
        // TypeFlags first.
        if (el.typeRegistry.version == 7200)
        {
            el.writeProperties(m, ld);
            m.writeProperty("TypeFlags", "Null");
        }
        else
        {
            m.writeProperty("TypeFlags", "Null");
            el.writeProperties(m, ld);
        }
    }
}
