/*
 * Defines the writing operations for RVM text output and leaves the formatting of single values
 * and line breaks to subclasses. The final helpers combine them: header writes its name line
 * followed by the integers 1 and 1, and each vector helper writes three floats and ends the line.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A base type for the RVM text writers.
 */
abstract class TextWriterBase implements Closeable
{
    public abstract void open(Stream stream, Charset encoding);

    public abstract void stringLine(String value) throws IOException;

    public final void header(String header) throws IOException
    {
        writeRaw(header);
        writeInt(1);
        writeInt(1);
        newLine();
    }

    /**
     * Write a line as it is.
     */
    protected abstract void writeRaw(String line) throws IOException;

    public abstract void writeInt(int value) throws IOException;

    /**
     * Does nothing by default, so a subclass that does not override it writes no separators
     * between the groups built by the helpers below.
     */
    public void newLine() throws IOException
    {
    }

    public abstract void writeFloat(float value, boolean scientific) throws IOException;

    public abstract void writeMatrix(Matrix4 matrix) throws IOException;

    public final void writeFVector3(FVector3 vector) throws IOException
    {
        writeFloat(vector.x, false);
        writeFloat(vector.y, false);
        writeFloat(vector.z, false);
        newLine();
    }

    public final void writeVector3(Vector3 vector) throws IOException
    {
        writeFloat((float) vector.x, false);
        writeFloat((float) vector.y, false);
        writeFloat((float) vector.z, false);
        newLine();
    }

    public final void writeVector4(Vector4 vector) throws IOException
    {
        writeFloat((float) vector.x, true);
        writeFloat((float) vector.y, true);
        writeFloat((float) vector.z, true);
        newLine();
    }

    @Override
    public abstract void close() throws IOException;
}
