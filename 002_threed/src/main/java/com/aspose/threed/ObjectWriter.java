package com.aspose.threed;

interface ObjectWriter
{
    /**
     * writeTo declares Exception, so callers must handle any checked exception.
     */
    void writeTo(U3dLoadContext ctx, PropertyGroup obj) throws Exception;
}
