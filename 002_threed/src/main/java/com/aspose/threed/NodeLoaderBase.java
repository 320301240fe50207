package com.aspose.threed;

/**
 * Base of the U3D node block readers: reads the parent list every node block carries.
 */
abstract class NodeLoaderBase {
    /**
     * Reads the parent count, then for each parent its name and local transform.
     */
    static void readNodeBase(SceneObject node, U3dBinaryReader reader) {
        node.placements = new Placement[reader.readInt()];
        for (int i = 0; i < node.placements.length; i++) {
            Placement placement = new Placement();
            placement.name = reader.readString();
            placement.transform = reader.readMatrix4();
            node.placements[i] = placement;
        }
    }

    /**
     * Reads one shading description: attribute flags (bit 0 diffuse colours, bit 1 specular
     * colours), the texture layer count, each layer's texture coordinate dimensions, and the
     * original shading id.
     */
    static U3dShadingDescription readShadingDescription(U3dBinaryReader reader) {
        U3dShadingDescription shape = new U3dShadingDescription();
        int flags = reader.readInt();
        shape.hasDiffuseColors = (flags & 1) != 0;
        shape.hasSpecularColors = (flags & 2) != 0;
        shape.textureLayerCount = reader.readInt();
        shape.indices = new int[shape.textureLayerCount];
        for (int i = 0; i < shape.indices.length; i++) {
            shape.indices[i] = reader.readInt();
        }
        shape.index = reader.readInt();
        return shape;
    }

    /**
     * Reads the position, normal and texture coordinate quality factors; a mesh keeps them.
     */
    static void readQualityFactors(U3dResource record, U3dBinaryReader reader) {
        int position = reader.readInt();
        int normal = reader.readInt();
        int uv = reader.readInt();
        if (record instanceof U3dClodMesh) {
            U3dClodMesh mesh = (U3dClodMesh) record;
            mesh.positionQuality = position;
            mesh.normalQuality = normal;
            mesh.uvQuality = uv;
        }
    }

    /**
     * Reads the inverse quantisation of positions, normals, texture coordinates, diffuse and
     * specular colours, in that order, into a mesh or a line set.
     */
    static void readInverseQuantization(U3dResource record, U3dBinaryReader reader) {
        float position = reader.readFloat();
        float normal = reader.readFloat();
        float uv = reader.readFloat();
        float diffuse = reader.readFloat();
        float specular = reader.readFloat();
        if (record instanceof U3dClodMesh) {
            U3dClodMesh mesh = (U3dClodMesh) record;
            mesh.positionInverseQuant = position;
            mesh.normalInverseQuant = normal;
            mesh.textureCoordInverseQuant = uv;
            mesh.diffuseInverseQuant = diffuse;
            mesh.specularInverseQuant = specular;
        } else if (record instanceof U3dLineSet) {
            U3dLineSet lines = (U3dLineSet) record;
            lines.positionScale = position;
            lines.normalScale = normal;
            lines.tertiaryScale = uv;
            lines.primaryScale = diffuse;
            lines.secondaryScale = specular;
        }
    }

    /**
     * Reads the bone count. Bones are the last data of a declaration and are not imported.
     */
    static int readSkeleton(U3dResource record, U3dBinaryReader reader) {
        return reader.readInt();
    }
}
