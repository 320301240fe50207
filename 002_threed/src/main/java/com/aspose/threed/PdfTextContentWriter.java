/*
 * Accumulates text-drawing operators for a page in a string and encodes them as UTF-8 bytes; the
 * constructor adds the writer to the page's contents list. Operators are appended in call order,
 * so calls made between beginText and endText land inside one BT and ET block.
 */
package com.aspose.threed;
import com.aspose.threed.utils.BitUtils;

import java.nio.charset.StandardCharsets;

final class PdfTextContentWriter
{
    private StringBuilder buffer;

    public PdfTextContentWriter(PdfPage page)
    {
        try
        {
            this.buffer = new StringBuilder();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        page.contents.add(this);
    }

    public final byte[] toBytes()
    {
        return BitUtils.toBytes(StandardCharsets.UTF_8.encode(this.buffer.toString()));
    }

    public final void beginText()
    {
        buffer.append("BT").append(System.lineSeparator());
    }

    public final void endText()
    {
        buffer.append("ET").append(System.lineSeparator());
    }

    public final void setFont(PdfName fontName, int size)
    {
        buffer.append(String.format("%s %d Tf ", fontName, size));
    }

    public final void setFillColor(Vector3 v)
    {
        // The vector is cloned before its components are formatted as the rg fill-colour operands.
        v = v.clone();
        buffer.append(String.format("%f %f %f rg ", v.x, v.y, v.z));
    }

    public final void showText(int x, int y, String text)
    {
        // Td moves by the given offsets from the start of the current line, as the PDF operator
        // defines.
        buffer.append(String.format("%d %d Td ", x, y));
        buffer.append(PdfWriter.escapeString(text));
        buffer.append(" Tj "); //Draw text
    }
}
