/*
 * Holds the working state of one mesh import: the face count, an index list, flags for normals and
 * texture coordinates, offsets and totals for each kind of data, vertex buffers, and a material
 * table with a name-to-index lookup. The four FaceVertex bounds start as sentinels.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.HashMap;

final class MeshImportState {
    public String name;
    public int faceCount;
    public IndexList indices;
    public boolean hasNormals, hasTexCoords;
    public FaceVertex maxPosition, minPosition, maxTexCoord, minTexCoord;
    public int vertexOffset, normalOffset, texCoordOffset;
    public int vertexTotal, normalTotal, texCoordTotal;
    public ArrayList<FaceVertex[]> vertexBuffers;
    public ArrayList<Material> materials;
    public HashMap<String, Integer> materialIndexByName;
    public int materialCount;

    public MeshImportState() {
        try {
            maxPosition = new FaceVertex();
            minPosition = new FaceVertex();
            maxTexCoord = new FaceVertex();
            minTexCoord = new FaceVertex();
            materials = new ArrayList<Material>();
            materialIndexByName = new HashMap<String, Integer>();
            indices = new IndexList();
            // The initial capacity of 1000 only presizes the list; it may still grow past that.
            vertexBuffers = new ArrayList<FaceVertex[]>(1000);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // The maxima start at -1 and the minima at 1111111111, so any index from 0 to 1111111110
        // is above the one and below the other.
        maxPosition.texCoordIndex = -1;
        maxPosition.normalIndex = -1;
        maxPosition.vertexIndex = -1;
        minPosition.texCoordIndex = 1111111111;
        minPosition.normalIndex = 1111111111;
        minPosition.vertexIndex = 1111111111;
    }
}
