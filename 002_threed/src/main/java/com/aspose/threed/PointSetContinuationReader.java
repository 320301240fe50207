/*
 * Reads a name string and three 32-bit integers from the block, moving the reader past them
 * without storing any of them.
 */
package com.aspose.threed;

final class PointSetContinuationReader implements U3dBlockReader {
    @Override
    public void load(U3dLoadContext context, PropertyGroup block) {
        U3dBinaryReader reader = context.header.openReader(block);
        String materialName = reader.readString();
        reader.readInt32();
        context.modelResourcesByName.get(materialName);
        reader.readInt32();
        reader.readInt32();
    }
}
