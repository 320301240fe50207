/*
 * Tracks which faces and vertices of a corner table a subclass traversal has visited. init must
 * run first: it stores the table and visitor and sizes both flag arrays from the table's face and
 * vertex counts.
 */
package com.aspose.threed;

abstract class AbstractCornerTableTraverser<TCornerTable extends CornerTableBase> implements TableHolder<TCornerTable>
{
    protected TCornerTable cornerTable;
    private boolean[] visitedFaces;
    private boolean[] visitedVertices;
    protected CornerIndexer<TCornerTable> visitor;

    public final void init(TCornerTable cornerTable, CornerIndexer<TCornerTable> visitor)
    {
        this.cornerTable = cornerTable;
        this.visitedFaces = new boolean[this.cornerTable.getFaceCount()];
        this.visitedVertices = new boolean[this.cornerTable.getVertexCount()];
        this.visitor = visitor;
    }

    @Override
    public final TCornerTable getTable()
    {
        return this.cornerTable;
    }

    protected final boolean isFaceVisited(int faceId)
    {
        // An id of -1 counts as visited, so such ids are skipped without indexing the array.
        if (faceId == -1)
        {
            return true;
        }
        return this.visitedFaces[faceId];
    }

    protected final boolean isFaceOfCornerVisited(int cornerId)
    {
        if (cornerId == -1)
        {
            return true;
        }
        // Corners come three per face, so corner 7 maps to face 7 / 3 = 2.
        return this.visitedFaces[(cornerId / 3)];
    }

    protected final void markFaceVisited(int faceId)
    {
        this.visitedFaces[faceId] = true;
    }

    protected final boolean isVertexVisited(int vid)
    {
        return this.visitedVertices[vid];
    }

    protected final void markVertexVisited(int vid)
    {
        this.visitedVertices[vid] = true;
    }
}
