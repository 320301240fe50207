package com.aspose.threed;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

class TextEmitter implements Closeable
{
    /**
     * Creates an emitter that encodes text with the given charset.
     * @param encoding The charset encoding to use.
     */
    protected TextEmitter(Charset encoding)
    {
        this.encoder = encoding.newEncoder();
    }
    
    protected String newLine = "\r\n";
    protected CharsetEncoder encoder;

    /**
     * Write a CharSequence to the underlying store.
     * @param chars A CharSequence to write.
     */
    public void write(CharSequence chars) throws IOException
    {
        ;
    }

    /**
     * Write a char to the stream.
     * @param ch char to write.
     */
    public void writeChar(char ch) throws IOException
    {
        ;
    }

    /**
      Writes a 32-bit integer to the stream in its string representation.
      * @param value A four-byte integer to write.
     */
    public void writeInt(int value) throws IOException
    {
        ;
    }

    /**
      Writes a double number to the stream in its string representation.
      * @param value a double number.
     */
    public void writeDouble(double value) throws IOException
    {
        ;
    }

    /**
     * Write a long number to the output stream presented in its string representation.
     * @param value The number to write.
     */
    public void writeLong(long value) throws IOException
    {
        ;
    }

    /**
     Writes a new line.
     */
    public final void writeNewLine() throws IOException
    {
        this.write(this.newLine);
    }

    public void finish() throws IOException
    {
        ;
    }

    public void setNewLine(String value)
    {
        this.newLine = value;
    }

    @Override
    public void close() throws IOException
    {
    }
}
