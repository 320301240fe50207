/*
 * Collects faces into named groups. Each face vertex is written like 3/7/2 and split on '/'.
 * Shared buffers for vertices, normals and indices serve all groups. Each group records the buffer
 * sizes when it opens and the differences when it closes. addFace parses one face, stores its
 * vertex records in the current group and widens the group's minimum and maximum for each index
 * component. beginGroup closes the open group first, and addFace opens an unnamed group when none
 * is open.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class ObjMeshBuilder
{
    public CurveData vertices;
    public CurveData indices;
    public CurveData normals;
    public ArrayList<MeshImportState> groups;
    public MeshImportState currentGroup;

    public final void beginGroup(String name)
    {
        // Closing first stores the open group's size differences before currentGroup is replaced;
        // the snapshots below are what endGroup later subtracts from.
        endGroup();
        currentGroup = new MeshImportState();
        currentGroup.name = name;
        currentGroup.faceCount = indices.size();
        currentGroup.normalTotal = vertices.size();
        currentGroup.texCoordOffset = normals.size();
    }

    public final void endGroup()
    {
        if (currentGroup != null)
        {
            groups.add(currentGroup);
            // Each total is the current size minus the snapshot taken in beginGroup: a group that
            // began with 10 entries in vertices and ends with 25 gets vertexTotal 15.
            currentGroup.vertexTotal = vertices.size() - currentGroup.normalTotal;
            currentGroup.texCoordTotal = indices.size() - currentGroup.faceCount;
            currentGroup.normalOffset = normals.size() - currentGroup.texCoordOffset;
        }
    }

    public final void addFace(String[] parts)
    {
        boolean ensureGroup = (currentGroup == null);
        if (ensureGroup)
        {
            beginGroup("");
        }
        // This runs only on the first face of a group and records the buffer sizes at that point.
        // If beginGroup opened the group and earlier groups exist, the previous group's recorded
        // sizes are copied first.
        if (currentGroup.vertexBuffers.isEmpty())
        {
            if (!ensureGroup && !groups.isEmpty())
            {
                currentGroup.maxTexCoord.set(groups.get(groups.size() - 1).minTexCoord);
            }
            currentGroup.minTexCoord.vertexIndex = vertices.size();
            currentGroup.minTexCoord.texCoordIndex = normals.size();
            currentGroup.minTexCoord.normalIndex = indices.size();
        }
        boolean hasNormals = false;
        boolean hasTexCoords = false;
        // From here on, vertices names this local array, which hides the field of the same name;
        // the field sizes were already read above.
        FaceVertex[] vertices = new FaceVertex[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            // "3/7/2" gives vertex 3, texCoord index 7 and normal index 2, while "3" gives only
            // the vertex index. The later elements are read only when present, with -1 passed as
            // their fallback.
            String[] elements = parts[i].split("[/]");
            FaceVertex item ;
            (item = new FaceVertex()).vertexIndex = ValueHelpers.parseInt(elements[0], 0);
            if (elements.length >= 2)
            {
                item.texCoordIndex = ValueHelpers.parseInt(elements[1], -1);
            }
            if (elements.length >= 3)
            {
                item.normalIndex = ValueHelpers.parseInt(elements[2], -1);
            }
            if (item.texCoordIndex != -1)
            {
                // means this vertex has UV 
                hasNormals = true;
            }
            if (item.normalIndex != -1)
            {
                // means this vertex has Normal 
                hasTexCoords = true;
            }
            vertices[i] = Struct.byVal(item);
        }
        currentGroup.vertexBuffers.add(vertices);
        // vertexOffset counts face vertices across all faces of the group: a triangle followed by
        // a quad leaves it at 7.
        currentGroup.vertexOffset += vertices.length;
        for (int i = 0; i < vertices.length; i++)
        {
            FaceVertex vertex ;
            if ((vertex = Struct.byVal(vertices[i])).vertexIndex > currentGroup.maxPosition.vertexIndex)
            {
                currentGroup.maxPosition.vertexIndex = vertex.vertexIndex;
            }
            if (vertex.vertexIndex < currentGroup.minPosition.vertexIndex)
            {
                currentGroup.minPosition.vertexIndex = vertex.vertexIndex;
            }
            if (vertex.normalIndex > currentGroup.maxPosition.normalIndex)
            {
                currentGroup.maxPosition.normalIndex = vertex.normalIndex;
            }
            if (vertex.normalIndex < currentGroup.minPosition.normalIndex)
            {
                currentGroup.minPosition.normalIndex = vertex.normalIndex;
            }
            if (vertex.texCoordIndex > currentGroup.maxPosition.texCoordIndex)
            {
                currentGroup.maxPosition.texCoordIndex = vertex.texCoordIndex;
            }
            if (vertex.texCoordIndex < currentGroup.minPosition.texCoordIndex)
            {
                currentGroup.minPosition.texCoordIndex = vertex.texCoordIndex;
            }
        }
        // Each face adds one entry, recording the group's materialCount at the time the face was
        // added.
        currentGroup.indices.appendInt(currentGroup.materialCount);
        // These flags are only ever turned on: once any face of the group sets one, it stays set.
        currentGroup.hasNormals |= hasNormals;
        currentGroup.hasTexCoords |= hasTexCoords;
    }

    public ObjMeshBuilder()
    {
        try
        {
            vertices = CurveData.ofVector4(10);
            indices = CurveData.ofVector3(1000);
            normals = CurveData.ofVector2(1000);
            groups = new ArrayList<MeshImportState>(1000);
            currentGroup = null;
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
