/*
 * Holds either text or bytes, depending on which constructor built it; the other field stays null.
 */
package com.aspose.threed;

final class PdfValueHolder
{
    String text;

    byte[] bytes;

    public PdfValueHolder()
    {
    }

    public PdfValueHolder(String s)
    {
        this.text = s;
    }

    public PdfValueHolder(byte[] b)
    {
        this.bytes = b;
    }
}
