/*
 * Parses a point-set declaration block into a U3dPointSet and stores it in modelResourcesByName.
 * load and the chain-reader entry convert take the same path, and load drops the returned
 * resource.
 */
package com.aspose.threed;

final class U3dPointSetDeclarationReader extends NodeLoaderBase implements U3dBlockReader, U3dChainBlockReader {

    @Override
    public void load(U3dLoadContext context, PropertyGroup block) {
        convert(context, block, null);
    }

    @Override
    public Object convert(U3dLoadContext context, PropertyGroup block, Object tag) {
        U3dBinaryReader reader = context.header.openReader(block);
        U3dPointSet pointSet = new U3dPointSet();
        pointSet.name = reader.readString();
        // This value is read only to keep later reads aligned; it is not stored.
        reader.readUInt32();
        // Stored under its name before the rest of the block is read.
        context.modelResourcesByName.put(pointSet.name, pointSet);
        reader.readInt32();
        reader.readInt32();
        // These five counts arrive in the order position, normal, diffuse color, specular color,
        // texture coordinate; each only sizes its container, and no element data is read here.
        pointSet.positionList = ListHolder.withCapacity(reader.readInt32());
        pointSet.normalList = ListHolder.withCapacity(reader.readInt32());
        pointSet.diffuseColorList = CurveData.ofCount(reader.readInt32());
        pointSet.specularColorList = CurveData.ofCount(reader.readInt32());
        pointSet.texCoordList = CurveData.ofCount(reader.readInt32());
        // One shading description is read per count, so a count of 0 leaves an empty array.
        int textureCount = reader.readUInt32();
        pointSet.shadings = new U3dShadingDescription[textureCount];
        for (int i = 0; i < textureCount; i++) {
            pointSet.shadings[i] = readShadingDescription(reader);
        }
        // These helpers consume the stream in turn, so their order must match the block layout.
        readQualityFactors(pointSet, reader);
        readInverseQuantization(pointSet, reader);
        reader.readInt32();
        reader.readInt32();
        reader.readInt32();
        readSkeleton(pointSet, reader);
        return pointSet;
    }


}
