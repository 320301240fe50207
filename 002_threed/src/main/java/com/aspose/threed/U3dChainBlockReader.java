/*
 * Converts an input object using a load context and a property group.
 */
package com.aspose.threed;

interface U3dChainBlockReader {
    Object convert(U3dLoadContext context, PropertyGroup spec, Object input) throws Exception;
}
