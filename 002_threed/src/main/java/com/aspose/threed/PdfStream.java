/*
 * Base for PDF stream objects. It holds an object number, a generation number, a stream dictionary
 * and the reader it belongs to, and subclasses supply the raw and encoded data.
 */
package com.aspose.threed;

import java.io.IOException;

/** 
 The registered object.

*/
abstract class PdfStream implements ObjectNumbered
{
    @Override
    public final int getNumber()
    {
        return objectNumber;
    }
    @Override
    public final void setNumber( int value)
    {
        objectNumber = value;
    }

    private int objectNumber;
    public final int getGenerationNumber()
    {
        return generationNumber;
    }
    @Override
    public final void setGeneration( int value)
    {
        generationNumber = value;
    }

    private int generationNumber;
    PdfDictionary dictionary = new PdfDictionary();
    protected long length;
    protected PdfDocumentReader document;
    public abstract byte[] getData() throws IOException;
    /**
     * PdfWriter passes a one-element array, writes element 0 as the stream dictionary and then
     * writes the returned bytes, so implementations must fill element 0.
     */
    public abstract byte[] encode(PdfDictionary[] pdfDictionaryRef) throws IOException;
    protected  PdfStream(PdfDocumentReader document)
    {
        this.document = document;
    }

}
