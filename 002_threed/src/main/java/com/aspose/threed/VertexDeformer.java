/*
 * A named Deformer that holds one CacheObject binding, read and replaced through getBinding and
 * setBinding; the constructor passes the name to Deformer.
 */
package com.aspose.threed;

class VertexDeformer extends Deformer
{
    private CacheObject binding;

    public final CacheObject getBinding()
    {
        return this.binding;
    }

    /**
     * Sets the binding of the vertex cache deformer.
     */
    public final void setBinding(CacheObject value)
    {
        this.binding = value;
    }

    public VertexDeformer(String name)
    {
        super(name);
        VertexChannel channel = VertexChannel.POSITIONS;
    }
}
