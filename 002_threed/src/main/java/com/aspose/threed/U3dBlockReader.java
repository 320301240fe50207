package com.aspose.threed;

interface U3dBlockReader
{
    /**
     * load declares Exception, so callers must handle any checked exception.
     */
    void load(U3dLoadContext ctx, PropertyGroup obj) throws Exception;
}
