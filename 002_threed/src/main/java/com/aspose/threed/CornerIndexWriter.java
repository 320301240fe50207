/*
 * Builds an attribute's point map from mesh corners. prepare commits the corner table and visits
 * either the supplied corner list or the first corner of every face. setValue then walks every
 * face, looks up each face vertex's remapped value index through the corner table, and stores it
 * against that vertex's point id. setCornerTable must be called before prepare or setValue;
 * setCornerList is optional.
 */
package com.aspose.threed;

/**
 * Traverses mesh corners and fills the point-to-value mapping of an attribute.
 * */
final class CornerIndexWriter<TCornerTable extends CornerTableBase> extends ReadableBuffer
{

    private DracoMesh vertexSource;
    private TraversalState remap;
    private IntList cornerList;
    private TableHolder<TCornerTable> cornerTableProvider;

    public CornerIndexWriter(DracoMesh vertexSource, TraversalState remap)
    {
        this.vertexSource = vertexSource;
        this.remap = remap;
    }

    public final void setCornerTable(TableHolder<TCornerTable> value)
    {
        this.cornerTableProvider = value;
    }

    public final void setCornerList(IntList value)
    {
        this.cornerList = value;
    }

    @Override
    public final void setValue(PointAttribute data) throws DataFormatException
    {
        CornerTableBase ct = this.cornerTableProvider.getTable();
        // The map is sized from the mesh's point count, which is also the upper limit checked
        // below.
        data.setPointMapSize(this.vertexSource.getCount());
        int faceCount = this.vertexSource.getFaceCount();
        int pointIdCount = this.vertexSource.getCount();
        OffsetIndex corners = OffsetIndex.wrap(new int[3]);
        for (int i = 0; i < faceCount; i++)
        {
            this.vertexSource.writeFaceTo(i, corners);
            for (int j = 0; j < 3; j++) // 3 vertices
            {
                int vertexId = corners.getAt(j);
                // Corners are numbered three per face, so corner 1 of face 2 is table corner 7.
                int tableVertexId = ct.getVertex((i * 3) + j);
                int attribValueIndex = this.remap.indexMap[tableVertexId];
                // A remapped index at or past the point count is rejected as malformed data
                // instead of being stored.
                if (attribValueIndex >= pointIdCount)
                {
                    throw new DataFormatException();
                }
                data.setPointMapEntry(vertexId, attribValueIndex);
            }
        }
    }

    @Override
    protected final void prepare() throws DataFormatException
    {
        this.cornerTableProvider.commit();
        // Without a corner list, each face is entered at corner i*3, so faces 0, 1 and 2 start at
        // corners 0, 3 and 6.
        if (this.cornerList != null)
        {
            for (int i = 0; i < this.cornerList.getSize(); i++)
            {
                this.writeCorner(this.cornerList.elements[i]);
            }
        } else
        {
            int faceCount = this.cornerTableProvider.getTable().getFaceCount();
            for (int i = 0; i < faceCount; i++)
            {
                int cornerId = i * 3;
                this.writeCorner(cornerId);
            }
        }
    }

    private void writeCorner(int cornerId) throws DataFormatException
    {
        this.cornerTableProvider.visit(cornerId);
    }
}
