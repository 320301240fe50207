/*
 * Provides pushback over a token source: nextToken serves tokens from the pending stack before
 * asking readToken for new ones, and the accept methods read a token and push it back when it does
 * not match. Subclasses supply readToken and the typed reads; this class builds vectors, optional
 * names and validation on top of them. Pending is last-in first-out, so several pushed-back tokens
 * come out in reverse order.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.Stack;

/// <summary>
/// 包含解析目标token的state
/// </summary>
abstract class XTokenStream
{

    protected abstract boolean readToken(XToken xtoken)
        throws IOException, ParseException;

    public final boolean nextToken(XToken token)
        throws IOException, ParseException
    {
        if (!pending.isEmpty())
        {
            token.assign(pending.pop());
            return true;
        } else
        {
            return readToken(token);
        }
    }

    public final void nextRequired(XToken token)
        throws IOException, ParseException
    {
        // Turns end of input into an ImportException for callers that cannot proceed without a
        // token.
        if (!nextToken(token))
        {
            throw new ImportException("Unexpected end of file found");
        }
        else
        {
            return;
        }
    }

    /**
     * Returns the value so a caller can check and unpack a token in one call.
     */
    public static Object checkType(XToken token, int expected)
        throws ImportException
    {
        if (token.type != expected)
        {
            throw new ImportException("Unexpected token in X file importing.");
        }
        else
        {
            return token.value;
        }
    }

    public final Object readValue(int expected)
        throws IOException, ParseException
    {
        XToken token = new XToken();
        nextRequired(token);
        return checkType(token, expected);
    }

    public abstract int[] readIntArray()
        throws IOException, ParseException;

    public abstract String readString()
        throws IOException, ParseException;

    public abstract int readInt()
        throws IOException, ParseException;

    public abstract float readFloat()
        throws IOException, ParseException;

    public abstract float[] readFloatArray()
        throws IOException, ParseException;

    public final FVector3 readVector3()
        throws IOException, ParseException
    {
        float x = readFloat();
        float y = readFloat();
        float z = readFloat();
        // Each coordinate's readFloat already takes one optional separator; this takes one more,
        // so 1;2;3;; is consumed whole.
        acceptType(0x14);
        return new FVector3(x, y, z);
    }

    public final FVector4 readVector4()
        throws IOException, ParseException
    {
        float x = readFloat();
        float y = readFloat();
        float z = readFloat();
        float w = readFloat();
        acceptType(0x14);
        return new FVector4(x, y, z, w);
    }

    public final boolean acceptType(int expected)
        throws IOException, ParseException
    {
        // The matched token is discarded; only whether it matched is returned.
        return acceptToken(expected, new XToken());
    }

    public final boolean acceptWord(String word)
        throws IOException, ParseException
    {
        XToken token = new XToken();
        // Two ways to fail: a non-name token is pushed back inside acceptToken, and a name with
        // other text is pushed back below.
        if (!acceptToken(0x1, token))
        {
            return false;
        }
        if (token.value != null && token.value.toString().equals(word))
        {
            return true;
        } else
        {
            pending.push(Struct.byVal(token));
            return false;
        }
    }

    public final boolean acceptToken(int expected, XToken token)
        throws IOException, ParseException
    {
        // At end of input nothing is pushed back, so the next read asks readToken again.
        if (!nextToken(token))
        {
            return false;
        }
        if (token.type != expected)
        {
            pending.push(Struct.byVal(token));
            return false;
        } else
        {
            return true;
        }
    }

    private String readNameOrDefault(String defaultValue)
        throws IOException, ParseException
    {
        String templateName = defaultValue;
        XToken token = new XToken();
        nextToken(token);
        // Name forms: Root {, 42 {, (Root) {, or a bare { which keeps the default; in every form
        // the opening brace is then required.
        if (token.type == 0x1 || token.type == 0x3)
        {
            templateName = token.value.toString();
        } else
        {
            if (token.type == 0xc)
            {
                templateName = (String)readValue(0x1);
                readValue(0xd);
            } else
            {
                // Not a name: put back so readValue(0xa) can check it as the brace.
                pending.push(Struct.byVal(token));
            }
        }
        readValue(0xa);
        return templateName;
    }

    public final String readName()
        throws IOException, ParseException
    {
        return readNameOrDefault("");
    }

    public XTokenStream()
    {
        try
        {
            pending = new Stack<>();
        } catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    protected Stack<XToken> pending;
}
