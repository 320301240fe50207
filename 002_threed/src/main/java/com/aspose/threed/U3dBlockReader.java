package com.aspose.threed;

interface U3dBlockReader
{
    /**
     * writeTo declares Exception, so callers must handle any checked exception.
     */
    void writeTo(U3dLoadContext ctx, PropertyGroup obj) throws Exception;
}
