package com.aspose.threed;

import java.io.IOException;

/**
 * Handles objects no other handler claims: the class registered for the key is created by its
 * name constructor, and keys without a class give a CustomObject that keeps its group and type
 * names. Properties and connections are handled as for every object; other children are skipped.
 */
class DefaultFormatHandler extends ObjectSerializer<A3DObject>
{
    public DefaultFormatHandler()
    {
        this("", "");
    }

    protected DefaultFormatHandler(String groupName, String typeName)
    {
        super(A3DObject.class, groupName, typeName);
    }

    @Override
    protected TypeKey getTypeKey(A3DObject object)
    {
        return FbxUtil.typeOf(object);
    }

    // The type name is the last header value: index 1 before 7000, index 2 from 7000 on.
    @Override
    protected TypeKey getTypeKey(PropertyReader node)
    {
        return new TypeKey(node.getName(), node.getCount() > 1 ? node.getString(node.getCount() - 1) : "");
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        Class<?> cls = FbxUtil.classOf(info);
        if (cls != null)
        {
            try
            {
                return (A3DObject) cls.getConstructor(String.class).newInstance(name);
            }
            catch (ReflectiveOperationException e)
            {
                // no public name constructor: kept as a custom object
            }
        }
        CustomObject obj = new CustomObject(name);
        obj.groupName = info.getGroupName();
        obj.typeName = info.getName();
        return obj;
    }

    @Override
    public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader node) throws IOException
    {
        super.readProperties(reader, obj, node);
        return true;
    }
}
