/*
 * A named Entity whose only behavior is its name constructor.
 */
package com.aspose.threed;

class NodeAttribute extends Entity
{
    public NodeAttribute(String name)
    {
        super(name);
    }

}
