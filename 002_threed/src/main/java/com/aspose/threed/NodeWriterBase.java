package com.aspose.threed;

/**
 * Base of the U3D node block writers: writes the parent list that NodeLoaderBase reads.
 */
abstract class NodeWriterBase {
    static void writeNodeBase(U3dBinaryWriter writer, SceneObject node) throws Exception {
        Placement[] placements = node.placements == null ? new Placement[0] : node.placements;
        writer.writeUInt32(placements.length);
        for (Placement placement : placements) {
            writer.writeString(placement.name);
            writer.writeMatrix4(placement.transform);
        }
    }

    /**
     * Writes the five inverse quantisation values in the order NodeLoaderBase reads them.
     */
    static void writeScales(U3dClodMesh mesh, U3dBinaryWriter writer) throws Exception {
        writer.writeFloat(mesh.positionInverseQuant);
        writer.writeFloat(mesh.normalInverseQuant);
        writer.writeFloat(mesh.textureCoordInverseQuant);
        writer.writeFloat(mesh.diffuseInverseQuant);
        writer.writeFloat(mesh.specularInverseQuant);
    }

    static void writeInverseQuantization(U3dLineSet lines, U3dBinaryWriter writer) throws Exception {
        writer.writeFloat(lines.positionScale);
        writer.writeFloat(lines.normalScale);
        writer.writeFloat(lines.tertiaryScale);
        writer.writeFloat(lines.primaryScale);
        writer.writeFloat(lines.secondaryScale);
    }
}
