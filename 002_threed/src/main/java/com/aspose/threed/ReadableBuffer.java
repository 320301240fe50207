/*
 * Subclasses fill an int list in prepare and may append to it with setSize. getData clears the
 * list, runs prepare and returns the contents as an array.
 */
package com.aspose.threed;

abstract class ReadableBuffer {

    protected IntList buffer = new IntList();

    public final int[] getData()
            throws DataFormatException {
        this.buffer.clear();
        this.prepare();
        return this.buffer.toArray();
    }

    protected abstract void prepare()
            throws DataFormatException;

    public final void setSize(int size) {
        this.buffer.add(size);
    }

    public void setValue(PointAttribute value)
            throws DataFormatException {
        // Accepting a value fails unless a subclass overrides this method.
        throw new DataFormatException();
    }
}
