package com.aspose.threed;

final class MeshNodeParser extends NodeLoaderBase implements U3dBlockReader, U3dChainBlockReader {
    @Override
    public void load(U3dLoadContext loadContext, PropertyGroup properties) {
        this.convert(loadContext, properties, null);
    }

    @Override
    public Object convert(U3dLoadContext loadContext, PropertyGroup properties, Object parentNode) {
        U3dBinaryReader reader = loadContext.header.openReader(properties);
        String meshmodifierChainName = reader.readString();
        U3dClodMesh ifcMeshBuilder = new U3dClodMesh();
        ifcMeshBuilder.name = meshmodifierChainName;
        loadContext.materialsByName.put(ifcMeshBuilder.name, ifcMeshBuilder);
        reader.readInt();
        ElementCounts limits = ifcMeshBuilder.limits;
        ifcMeshBuilder.attributes = reader.readInt();
        limits.faceTotal = reader.readInt();
        int currentFrame = reader.readInt();
        limits.currentFrame = currentFrame;
        ifcMeshBuilder.positionList = ListHolder.withCapacity(currentFrame);
        int normalTotal = reader.readInt();
        limits.normalTotal = normalTotal;
        ifcMeshBuilder.normalList = ListHolder.withCapacity(normalTotal);
        int colorTotal = reader.readInt();
        limits.colorTotal = colorTotal;
        ifcMeshBuilder.diffuseColorList = CurveData.ofVector4(colorTotal);
        int specularTotal = reader.readInt();
        limits.specularTotal = specularTotal;
        ifcMeshBuilder.specularColorList = CurveData.ofVector4(specularTotal);
        int uvTotal = reader.readInt();
        limits.uvTotal = uvTotal;
        ifcMeshBuilder.texCoordList = CurveData.ofVector4(uvTotal);
        int materialTotal = reader.readInt();
        limits.materialTotal = materialTotal;
        ShapeInfo[] shapes = new ShapeInfo[materialTotal];
        for (int i = 0; i < (0xFFFFFFFFL & materialTotal); i++) {
            shapes[i] = readShapeInfo(reader);
        }
        ifcMeshBuilder.textures = shapes;
        ifcMeshBuilder.minResolution = reader.readInt();
        ifcMeshBuilder.capacity = reader.readInt();
        readQualityFactors(ifcMeshBuilder, reader);
        readInverseQuantization(ifcMeshBuilder, reader);
        ifcMeshBuilder.normalCrease = reader.readFloat();
        ifcMeshBuilder.reflectivity = reader.readFloat();
        ifcMeshBuilder.transparency = reader.readFloat();
        readSkeleton(ifcMeshBuilder, reader);
        ifcMeshBuilder.mesh = new Mesh();
        ifcMeshBuilder.mesh.setName(ifcMeshBuilder.name);

        return ifcMeshBuilder;
    }
}
