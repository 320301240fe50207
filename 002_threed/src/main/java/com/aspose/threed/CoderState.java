/*
 * Mutable holder for current and previous index lists, a position counter, and a validity flag
 * that starts true.
 */
package com.aspose.threed;

final class CoderState
{
    public boolean valid = true;
    public IndexList currentValues;
    public IndexList previousValues;
    public int index;

    public CoderState()
    {
        this.currentValues = new IndexList();
        this.previousValues = new IndexList();
    }
}
