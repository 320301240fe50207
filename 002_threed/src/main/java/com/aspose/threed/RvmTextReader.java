/*
 * Reads the text form of RVM for RvmImporter, splitting the input into whole lines for strings and
 * section tags and into whitespace-separated tokens for numbers. Both paths fill the shared buffer
 * and length, so each value must be used before the next read overwrites it. A small stack of
 * pushed-back characters lets a read look one character ahead and return it. readScene parses the
 * HEAD and MODL header lines.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;

final class RvmTextReader implements RvmReader
{
    private Stream stream;
    private Utf8TextReader input;

    // buffer holds the characters of the current line or token,
    // length is the number of characters in use.
    private char[] buffer;
    private int length = 0;

    /**
     * Pushed-back characters come back last in, first out; the array set up in the constructor
     * holds ten.
     */
    private int[] pushBack ;
    private int pushBackCount = 0;

    @Override
    public final void open(Stream stream, Charset encoding) throws IOException
    {
        this.stream = stream;
        this.input = new Utf8TextReader(stream);
    }

    private void readRawLine() throws IOException
    {
        length = 0;
        int ch;
        while ((ch = readChar()) != -1)
        {
            // After \r one character is peeked: \n or end of stream is swallowed, and anything
            // else goes back on the stack; a line ending at end of stream returns what was read,
            // and an empty line gives length 0.
            if (ch == '\r')
            {
                int nextChar = readChar();
                if (nextChar == '\n' || nextChar == -1)
                {
                    // \r\n Windows style line break.
                    break;
                }
                // else It's a lone \r Mac style line break
                pushBackChar(nextChar);
                break;
            }
            else if (ch == '\n')
            {
                break;
            }
            appendChar((char) ch);
        }
    }

    private void pushBackChar(int i)
    {
        pushBack[pushBackCount++] = i;
    }

    private int readChar() throws IOException
    {
        if (pushBackCount == 0)
        {
            return input.read();
        }
        return pushBack[--pushBackCount];
    }

    @Override
    public final String readString() throws IOException
    {
        readRawLine();
        return new String(buffer, 0, length);
    }

    private void appendChar(char ch)
    {
        // The buffer doubles when full, e.g. from 1024 to 2048 chars, so long lines are kept
        // whole.
        if (length >= buffer.length)
        {
            char[] destinationArray = new char[buffer.length << 1];
            System.arraycopy(buffer, 0, destinationArray, 0, buffer.length);
            buffer = destinationArray;
        }
        buffer[length++] = ch;
    }

    @Override
    public final int readInt() throws IOException
    {
        readRawLine();
        // A line shorter than four characters reads as tag 0 rather than failing.
        if (length < 4)
        {
            return 0;
        }
        return RvmSections.makeTag(buffer[0], buffer[1], buffer[2], buffer[3]);
    }

    /**
     * Reads one whitespace-separated token, and when a line break directly ends it, consumes that
     * break too; e.g. "12\r\nABC" yields 12 and leaves the next readString at "ABC" instead of an
     * empty line.
     */
    private void readToken() throws IOException
    {
        length = 0;
        while (true)
        {
            int read = readChar();
            if (read == -1)
            {
                // end of stream ends the token
                break;
            }
            char ch = (char) read;
            if (!Character.isWhitespace(ch))
            {
                appendChar(ch);
            }
            else
            {
                if (length == 0)
                {
                    // skip the leading whitespace
                    continue;
                }
                else
                {
                    // it's the first whitespace after the token
                    pushBackChar(ch);
                    // The whitespace just pushed is read straight back, so nextChar is that same
                    // character; a space or tab returns to the stack, while \n or \r\n is dropped.
                    int nextChar = readChar();
                    if (nextChar == '\r')
                    {
                        int nextChar2 = readChar();
                        if (nextChar2 != '\n')
                        {
                            // If the stream ended, -1 goes onto the stack and the next read
                            // reports end of stream again.
                            pushBackChar(nextChar2);
                        }
                    }
                    else if (nextChar != '\n')
                    {
                        pushBackChar(nextChar);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final int readIndex() throws IOException
    {
        readToken();
        return ValueHelpers.parseInt(buffer, length, 0);
    }

    @Override
    public final float readFloat() throws IOException
    {
        readToken();
        return (float) ValueHelpers.parseDouble(buffer, length, 0);
    }

    @Override
    public final Matrix4 readMatrix() throws IOException
    {
        // File values come as three lines of four, filling m00, m10, m20, m30 and then the next
        // two groups the same way; the remaining entries keep their identity values, so m33 stays
        // 1.
        Matrix4 m = Matrix4.getIdentity();
        m.m00 = readFloat();
        m.m10 = readFloat();
        m.m20 = readFloat();
        double m30 = readFloat();
        m.m01 = readFloat();
        m.m11 = readFloat();
        m.m21 = readFloat();
        double m31 = readFloat();
        m.m02 = readFloat();
        m.m12 = readFloat();
        m.m22 = readFloat();
        double m32 = readFloat();
        m.m30 = m30;
        m.m31 = m31;
        m.m32 = m32;
        return m;
    }

    @Override
    public final Vector3 readVector() throws IOException
    {
        float x = readFloat();
        float y = readFloat();
        float z = readFloat();
        return new Vector3(x, y, z);
    }

    @Override
    public final void skip() throws IOException
    {
        // skip the section
        readIndex();
        // Each section header carries two integers, consumed here and not checked.
        readIndex();
    }

    // read the header of the RVM file
    @Override
    public final void readScene(Scene scene) throws IOException
    {
        String token = readString();
        String encoding;
        String projectName;
        String typeString;
        String info;
        if (!"HEAD".equals(token))
        {
            throw new ImportException("Cannot open this file, seems not a text-based RVM file.");
        }

        {
            skip();
            // The four lines after the header values are read as encoding, info, note and date;
            // only the first two reach the scene.
            encoding = readString();
            info = readString();
            String note = readString();
            String date = readString();
        }

        // read the model chunk
        while (!("MODL".equals(readString())))
        {
            // Before each further line one character is peeked, so a file without MODL ends with
            // ImportException rather than looping on empty reads.
            int next = readChar();
            if (next == -1)
            {
                throw new ImportException("Cannot open this file, the model section is missing.");
            }
            pushBackChar(next);
        }

        {
            skip();
            projectName = readString();
            typeString = readString();
        }

        if (scene != null)
        {
            // The scene keeps the first HEAD line as application name, the second as comment and
            // the MODL project name as title.
            scene.getAssetInfo().setApplicationName(encoding);
            scene.getAssetInfo().setComment(info);
            scene.getAssetInfo().setTitle(projectName);
        }
    }

    @Override
    public final void close() throws IOException
    {
        this.stream.close();
    }

    public RvmTextReader()
    {
        buffer = new char[1024];
        pushBack = new int[10];
    }
}
