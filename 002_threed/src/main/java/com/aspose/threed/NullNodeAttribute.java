/*
 * Entity subclass whose only constructor passes the given name on to the Entity constructor.
 */
package com.aspose.threed;

class NullNodeAttribute extends Entity
{
    public NullNodeAttribute(String name)
    {
        super(name);
        NodeAttributeShape none = NodeAttributeShape.NONE;
        NodeAttributeShape cross = NodeAttributeShape.CROSS;
    }
}
