/*
 * Carries one Vector4, allocated at construction, and hands reading over to the visitor together
 * with the reader.
 */
package com.aspose.threed;

import java.io.IOException;

/**
 * Holds a four-component vector value
 */
final class Vector4Element extends PostActionBase
{
    /**
     * 四点向量
     */
    public Vector4 value;

    public Vector4Element()
    {
        this.value = new Vector4();
    }

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException
    {
        visitor.visit(this, context);
    }
}
