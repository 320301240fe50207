/*
 * Holds a read position (offset, line, column) with its source entry and a flag, as public fields.
 */
package com.aspose.threed;

final class ReadState
{
    public ReadState()
    {
    }

    public ReadState(ObjectEntry source)
    {
        this.source = source;
    }

    public ObjectEntry source = null;
    public long offset;
    public int line;
    public int column;
    public boolean flag = false;
}
