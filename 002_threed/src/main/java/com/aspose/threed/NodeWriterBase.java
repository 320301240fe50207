package com.aspose.threed;

/**
 * Base of the U3D node block writers: writes the parent list that NodeLoaderBase reads.
 */
abstract class NodeWriterBase {
    static void writeNodeBase(U3dBinaryWriter writer, SceneObject node) throws Exception {
        Placement[] placements = node.placements == null ? new Placement[0] : node.placements;
        writer.writeBit(placements.length);
        for (Placement placement : placements) {
            writer.writeString(placement.name);
            writer.writeMatrix4(placement.transform);
        }
    }
}
