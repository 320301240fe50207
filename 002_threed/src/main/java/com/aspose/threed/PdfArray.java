/*
 * PDF array that keeps the very varargs array it was built with and carries an object number for
 * indirect references; setGeneration ignores its value.
 */
package com.aspose.threed;

final class PdfArray implements ObjectNumbered
{
    private int objectNumber;

    private Object[] values;

    @Override
    public final int getNumber()
    {
        return this.objectNumber;
    }

    @Override
    public final void setNumber(int value)
    {
        this.objectNumber = value;
    }

    @Override
    public final void setGeneration(int value)
    {
    }

    public final Object[] getValues()
    {
        return this.values;
    }

    public PdfArray(Object... obj)
    {
        this.values = obj;
    }
}
