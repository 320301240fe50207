/*
 * Supplies a plain index sequence: prepare appends 0 through size - 1 to the inherited buffer, and
 * setValue only marks the given node as identity.
 */
package com.aspose.threed;

final class FixedSizeTable extends ReadableBuffer
{
    private int size;

    public FixedSizeTable(int size)
    {
        this.size = size;
    }

    @Override
    public final void setValue(PointAttribute node)
    {

        node.setIdentity(true);
    }

    // fills the buffer with the indices 0 .. size - 1
    @Override
    protected final void prepare()
    {

        for (int i = 0; i < size; ++i)
        {
            buffer.add(i);
        }
    }
}
