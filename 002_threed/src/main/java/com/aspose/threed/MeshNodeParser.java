/*
 * Reads the header of a CLOD mesh declaration into a new U3dClodMesh and registers it by name so a
 * later geometry block can find it. Fields are read in the order MeshNodeWriter writes them:
 * counts, shading descriptions, resolution values, quality and inverse quantization data, surface
 * floats and skeleton. The returned resource carries an empty named Mesh for the geometry reader
 * to fill.
 */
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
        U3dClodMesh clodMesh = new U3dClodMesh();
        clodMesh.name = meshmodifierChainName;
        loadContext.modelResourcesByName.put(clodMesh.name, clodMesh);
        // Corresponds to the pos value MeshNodeWriter writes after the name; it is skipped here.
        reader.readInt();
        ElementCounts limits = clodMesh.limits;
        clodMesh.attributes = reader.readInt();
        limits.faceTotal = reader.readInt();
        int currentFrame = reader.readInt();
        limits.currentFrame = currentFrame;
        // Each count is stored in limits and also sizes the list that will hold that kind of
        // value.
        clodMesh.positionList = ListHolder.withCapacity(currentFrame);
        int normalTotal = reader.readInt();
        limits.normalTotal = normalTotal;
        clodMesh.normalList = ListHolder.withCapacity(normalTotal);
        int colorTotal = reader.readInt();
        limits.colorTotal = colorTotal;
        clodMesh.diffuseColorList = CurveData.ofVector4(colorTotal);
        int specularTotal = reader.readInt();
        limits.specularTotal = specularTotal;
        clodMesh.specularColorList = CurveData.ofVector4(specularTotal);
        int uvTotal = reader.readInt();
        limits.uvTotal = uvTotal;
        clodMesh.texCoordList = CurveData.ofVector4(uvTotal);
        int materialTotal = reader.readInt();
        limits.materialTotal = materialTotal;
        // One shading description per material; their order is the tag order used by the geometry
        // reader.
        U3dShadingDescription[] shapes = new U3dShadingDescription[materialTotal];
        for (int i = 0; i < (0xFFFFFFFFL & materialTotal); i++) {
            shapes[i] = readShadingDescription(reader);
        }
        clodMesh.shadings = shapes;
        clodMesh.minResolution = reader.readInt();
        clodMesh.capacity = reader.readInt();
        readQualityFactors(clodMesh, reader);
        readInverseQuantization(clodMesh, reader);
        clodMesh.normalCrease = reader.readFloat();
        clodMesh.reflectivity = reader.readFloat();
        clodMesh.transparency = reader.readFloat();
        readSkeleton(clodMesh, reader);
        clodMesh.mesh = new Mesh();
        clodMesh.mesh.setName(clodMesh.name);

        return clodMesh;
    }
}
