/*
 * Fills the Mesh of a CLOD resource registered earlier by name from a geometry block. It reads the
 * counts and the position, normal, diffuse, specular and texture coordinate pools. It then decodes
 * one triangle per polygon and adds each corner's indices to the matching vertex elements. The
 * resource's shading descriptions decide which indices each triangle carries, and an attribute bit
 * decides whether normals come from the stream or are computed afterwards. It finishes by letting
 * the resource smooth its vertex data.
 */
package com.aspose.threed;

final class MeshGeometryReader extends NodeLoaderBase implements U3dBlockReader{
    @Override
    public void load(U3dLoadContext loadContext, PropertyGroup properties) throws Exception {
        U3dBinaryReader reader = loadContext.header.openReader(properties);
        String meshmodifierChainName = reader.readString();
        // The resource is expected to have been registered under this name by MeshNodeParser; any
        // other kind of object yields null here.
        U3dClodMesh  clodMesh = loadContext.modelResourcesByName.get(meshmodifierChainName) instanceof U3dClodMesh ? (U3dClodMesh) loadContext.modelResourcesByName.get(meshmodifierChainName) : null;

        Mesh mesh = clodMesh.mesh;
        reader.readInt();
        int numPolys = reader.readInt();
        int numVerts = reader.readInt();
        int numNormals = reader.readInt();
        int numDiffuseColors = reader.readInt();
        int numSpecularColors = reader.readInt();
        int numTexCoords = reader.readInt();
        mesh.controlPoints.setCount(numVerts);
        // The mask reads each count as unsigned 32-bit, so a stored -1 counts as 4294967295.
        for (int i = 0; i < (0xFFFFFFFFL & numVerts); i++) {
            FVector3 vertex = reader.readVector3();
            mesh.controlPoints.setPoint3d(i, vertex.x, vertex.y, vertex.z);
        }
        VertexElementNormal normalVE = null;
        VertexElementVertexColor vertexColorVE = null;
        VertexElementSpecular specularVE = null;
        VertexElementUV uvVE = null;
        if ((0xFFFFFFFFL & numNormals) > 0) {
            // Every pool becomes an INDEX_TO_DIRECT element mapped per polygon vertex: the values
            // are stored once and each triangle corner adds an index into them.
            VertexElement element = loadContext.factory.createVertexElement(mesh, VertexElementType.NORMAL, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
            normalVE = element instanceof VertexElementNormal ? (VertexElementNormal) element : null;
            FVector3[] normals = (FVector3[]) ArrayFactory.fVector3Factory.create(numNormals);
            for (int i = 0; i < (0xFFFFFFFFL & numNormals); i++) {
                normals[i] = reader.readVector3();
            }
            normalVE.data.addVector3Array(normals);
        }
        if ((0xFFFFFFFFL & numDiffuseColors) > 0) {
            VertexElement element = loadContext.factory.createVertexElement(mesh, VertexElementType.VERTEX_COLOR, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
            vertexColorVE = element instanceof VertexElementVertexColor ? (VertexElementVertexColor) element : null;
            FVector4[] colors = (FVector4[]) ArrayFactory.fVector4Factory.create(numDiffuseColors);
            for (int i = 0; i < (0xFFFFFFFFL & numDiffuseColors); i++) {
                colors[i] = reader.readVector4();
            }
            vertexColorVE.data.addVector4Array(colors);
        }
        if ((0xFFFFFFFFL & numSpecularColors) > 0) {
            VertexElement element = loadContext.factory.createVertexElement(mesh, VertexElementType.SPECULAR, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
            specularVE = element instanceof VertexElementSpecular ? (VertexElementSpecular) element : null;
            FVector4[] specularColors = (FVector4[]) ArrayFactory.fVector4Factory.create(numSpecularColors);
            for (int i = 0; i < (0xFFFFFFFFL & numSpecularColors); i++) {
                specularColors[i] = reader.readVector4();
            }
            specularVE.data.addVector4Array(specularColors);
        }
        if ((0xFFFFFFFFL & numTexCoords) > 0) {
            uvVE = (VertexElementUV) loadContext.factory.createVertexElement(mesh, VertexElementType.UV, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
            FVector2[] texCoords = (FVector2[]) ArrayFactory.fVector2Factory.create(numTexCoords);
            for (int i = 0; i < (0xFFFFFFFFL & numTexCoords); i++) {
                // Texture coordinates are stored with four components; only x and y are kept.
                FVector4 texCoord = reader.readVector4();
                texCoords[i] = new FVector2(texCoord.x, texCoord.y);
            }
            uvVE.data.addVector2Array(texCoords);
        }
        // When attribute bit 0 is clear, normal indices are read for every corner. When it is set,
        // none are read and normals are computed after the polygons.
        boolean invertNormals = (clodMesh.attributes & 1) != 0 ? false : true;
        VertexElementMaterial frontfaceMaterialVE = null;
        // A material element is created only when there is more than one shading, so with a single
        // shading the tags are read but not recorded.
        if (clodMesh.shadings.length > 1) {
            VertexElement element = loadContext.factory.createVertexElement(clodMesh.mesh, VertexElementType.MATERIAL);
            frontfaceMaterialVE = element instanceof VertexElementMaterial ? (VertexElementMaterial) element : null;
        }
        // every polygon is a triangle
        int[] polyIds = new int[]{0,0,0};
        for (int i = 0; i < (0xFFFFFFFFL & numPolys); i++) {
            // The tag selects a shading description; a tag at or past the shading count turns off
            // all three optional streams and texture layers for this triangle.
            int tag = reader.decodeUInt32(1);
            if (frontfaceMaterialVE != null) {
                frontfaceMaterialVE.indices.add(tag);
            }
            boolean hasDiffuseColors = false;
            boolean hasSpecularColors = false;
            int texLayer = 0;
            if ((0xFFFFFFFFL & tag) < clodMesh.shadings.length) {
                hasDiffuseColors = clodMesh.shadings[tag].hasDiffuseColors;
                hasSpecularColors = clodMesh.shadings[tag].hasSpecularColors;
                texLayer = clodMesh.shadings[tag].textureLayerCount;
            }
            for (int j = 0; j < 3; j++) {
                // Each index goes through decodeLarge with the matching pool count plus 1024 as
                // its argument. The reads per corner follow a fixed order: vertex, normal,
                // diffuse, specular, then texture layers.
                int vertexId = reader.decodeLarge(numVerts + 1024);
                polyIds[j] = (vertexId);
                if (invertNormals && normalVE != null) {
                    int normalId = reader.decodeLarge(numNormals + 1024);
                    normalVE.indices.add((normalId));
                }
                if (hasDiffuseColors && vertexColorVE != null) {
                    int vertexColorId = reader.decodeLarge(numDiffuseColors + 1024);
                    vertexColorVE.indices.add((vertexColorId));
                }
                if (hasSpecularColors && specularVE != null) {
                    int specularColorId = reader.decodeLarge(numSpecularColors + 1024);
                    specularVE.indices.add((specularColorId));
                }
                for (int texlayer = 0; texlayer < (0xFFFFFFFFL & texLayer); texlayer++) {
                    int texlayers = reader.decodeLarge(numTexCoords + 1024);
                    // Only the first texture layer is accepted; a shading with two or more layers
                    // throws on its second index, after that index has already been read.
                    if (texlayer > 0) {
                        throw new UnsupportedOperationException("Multiple texture mesh is not supported yet");
                    } else if (uvVE != null) {
                        uvVE.indices.add((texlayers));
                    }
                }
            }
            mesh.addPolygon(polyIds);
        }
          if (invertNormals == false) {
            // normalCrease is treated as a cosine: acos turns it into an angle, which is converted
            // to degrees for computeNormals; for example, 0.5 gives 60 degrees.
            VertexElementNormal elementNormal = PolygonModifier.computeNormals(mesh, MathUtils.toDegree(Math.acos(clodMesh.normalCrease)));
            loadContext.factory.addVertexElement(mesh, elementNormal);
        }
        clodMesh.smoothVertexData(loadContext);
    }
}
