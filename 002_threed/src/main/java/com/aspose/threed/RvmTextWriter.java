/*
 * Writes text RVM output through an AsciiWriter: numbers are right-aligned in fixed-width fields
 * and every line ends with \r\n. Floats take 14 characters, with seven decimals when scientific is
 * requested and two otherwise, and integers take six. Matrices are written as three lines of four
 * floats, in the order RvmTextReader.readMatrix reads them back.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * The text variant of RVM file format.
 */
final class RvmTextWriter extends TextWriterBase
{
    private AsciiWriter output;

    @Override
    public final void open(Stream stream, Charset encoding)
    {
        this.output = new AsciiWriter(stream);
    }

    @Override
    public final void writeFloat(float value, boolean scientific) throws IOException
    {
        String str = null;
        if (scientific)
        {
            // Locale.ROOT keeps the dot as decimal separator; e.g. 1.5f written non-scientific
            // becomes "1.50" preceded by ten spaces.
            str = String.format(Locale.ROOT, "%.7f", value);
            writePadded(str, 14);
        }
        else
        {
            str = String.format(Locale.ROOT, "%.2f", value);
            writePadded(str, 14);
        }
    }

    private void writePadded(String value, int length) throws IOException
    {
        // A value longer than the field gets no padding and is written whole, not cut.
        int len = length - value.length();
        for (int i = 0; i < len; i++)
        {
            output.writeChar(' ');
        }
        output.writeText(value);
    }

    @Override
    public final void newLine() throws IOException
    {
        output.writeText("\r\n");
    }

    @Override
    public final void writeInt(int value) throws IOException
    {
        writePadded(Integer.toString(value), 6);
    }

    @Override
    public final void writeMatrix(Matrix4 matrix) throws IOException
    {
        writeFloat((float) matrix.m00, true);
        writeFloat((float) matrix.m10, true);
        writeFloat((float) matrix.m20, true);
        writeFloat((float) matrix.m30, true);
        newLine();
        writeFloat((float) matrix.m01, true);
        writeFloat((float) matrix.m11, true);
        writeFloat((float) matrix.m21, true);
        writeFloat((float) matrix.m31, true);
        newLine();
        writeFloat((float) matrix.m02, true);
        writeFloat((float) matrix.m12, true);
        writeFloat((float) matrix.m22, true);
        writeFloat((float) matrix.m32, true);
        newLine();
    }

    @Override
    public final void stringLine(String value) throws IOException
    {
        // A null value still ends the line, giving an empty line.
        if (value != null)
        {
            output.writeText(value);
        }
        newLine();
    }

    @Override
    protected final void writeRaw(String value) throws IOException
    {
        output.writeText(value);
        newLine();
    }

    @Override
    public final void close() throws IOException
    {
        output.finish();
    }
}
