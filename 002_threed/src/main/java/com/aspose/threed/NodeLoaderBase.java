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
}
