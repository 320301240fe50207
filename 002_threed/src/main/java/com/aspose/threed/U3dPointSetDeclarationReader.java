package com.aspose.threed;

final class U3dPointSetDeclarationReader extends NodeLoaderBase implements U3dBlockReader, U3dChainBlockReader {

    @Override
    public void load(U3dLoadContext context, PropertyGroup block) {
        convert(context, block, null);
    }

    @Override
    public Object convert(U3dLoadContext context, PropertyGroup block, Object tag) {
        U3dBinaryReader reader = context.header.openReader(block);
        U3dPointSet material = new U3dPointSet();
        material.name = reader.readString();
        reader.readUInt32();
        context.modelResourcesByName.put(material.name, material);
        reader.readInt32();
        reader.readInt32();
        material.positionList = ListHolder.withCapacity(reader.readInt32());
        material.normalList = ListHolder.withCapacity(reader.readInt32());
        material.diffuseColorList = CurveData.ofCount(reader.readInt32());
        material.specularColorList = CurveData.ofCount(reader.readInt32());
        material.texCoordList = CurveData.ofCount(reader.readInt32());
        int textureCount = reader.readUInt32();
        material.textures = new ShapeInfo[textureCount];
        for (int i = 0; i < textureCount; i++) {
            material.textures[i] = readShapeInfo(reader);
        }
        readQualityFactors(material, reader);
        readInverseQuantization(material, reader);
        reader.readInt32();
        reader.readInt32();
        reader.readInt32();
        readSkeleton(material, reader);
        return material;
    }


}
