/*
 * Turns tokenizer output into typed XToken values and implements the base stream's typed reads.
 * readToken skips comments, parses ints and floats, reads a GUID's text up to '>', retypes the
 * words template and array, and returns false at end of input. Each typed read takes its expected
 * token and then a separator of type 0x14, which the tokenizer gives to both ';' and ','; a
 * mismatched token goes back on the pending stack.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.UUID;

final class XFileReader extends XTokenStream
{

    /// <summary>
    /// 构造函数
    /// </summary>
    /// <param name="reader">流</param>
    /// <param name="cs">编码</param>
    public XFileReader(Stream reader, Charset cs)
        throws IOException
    {
        try {
            buffer = new StringBuilder();
        } catch (Exception e)  {
            throw new RuntimeException(e);
        }
        tokenizer = new XFileTokenizer(reader);
    }

    private StringBuilder buffer;
    private XFileTokenizer tokenizer;

    /// <summary>
    /// 读取一个token
    /// </summary>
    /// <param name="token">输入的token</param>
    /// <returns>是否读取成功</returns>
    @Override
    protected final boolean readToken(XToken token)
        throws IOException, ParseException
    {
        TokenParser.Token tk;
        do
        {
            tk = tokenizer.peekToken();
            // Comment tokens (0x67, from '/' or '#') are dropped by reading through the end of the
            // line, then the next token is examined again.
            if (tk.type == 0x67)
            {
                tokenizer.readTo('\n'); //comment
            }
            else
            {
                break;
            }
        }
        while (true);
        token.assign(new XToken());
        token.type = tk.type;
        String value = tokenizer.getTokenText(tk, 0);
        token.value = value;
        switch (token.type)
        {
            case 0x3: // int
                // The value is narrowed to int, so a number outside int range keeps only its low
                // 32 bits.
                token.value = (int)ValueHelpers.parseLong(value, 0L);
                break;

            case 0x5: // guid
                // Captures every character through the closing '>' into buffer, then trims that
                // '>' before the text is parsed; malformed text makes UUID.fromString throw
                // IllegalArgumentException.
                tokenizer.readTo(buffer);
                tokenizer.readTo('>');
                buffer.setLength(buffer.length() - 1);
                String str;
                token.value = UUID.fromString(str = buffer.toString());
                break;

            case 0x1: // words
                if ("template".equals(value))
                {
                    // Keywords get their own types (0x1f template, 0x34 array) and keep the word
                    // text as value.
                    token.type = 0x1f;
                    return true;
                }
                if ("array".equals(value))
                {
                    token.type = 0x34;
                    return true;
                }
                break;

            case 0x2a: // float
                token.value = ValueHelpers.parseFloat(value, 0.0F);
                break;

            case 0x3f3f: 
                // End of input: the type is already 0x3f3f, and false lets nextToken and
                // nextRequired detect the end.
                return false;

            default:
                break;
        }
        return true;
    }

    /// <summary>
    /// 读取期望类型的token
    /// </summary>
    /// <param name="type">希望的类型</param>
    /// <returns>下一个匹配需要的token</returns>
    private XToken readExpected(int type)
        throws IOException, ParseException
    {
        // Fails with ImportException both at end of input, via nextRequired, and when the token
        // type differs.
        XToken token = new XToken();
        nextRequired(token);
        checkType(token, type);
        return token;
    }

    /// <summary>
    /// 读取整数数组
    /// </summary>
    /// <returns>整数数组</returns>
    @Override
    public final int[] readIntArray()
        throws IOException, ParseException
    {
        ArrayList arrayList = new ArrayList();
        XToken token = new XToken();
        // Collects consecutive int tokens, each followed by any number of separators; the first
        // other token is pushed back by acceptToken. For 1, 2; 3 } the result is {1, 2, 3} with
        // the brace left for the next read.
        while (acceptToken(0x3, token))
        {
            arrayList.add(((Integer)token.value).intValue());
            while (acceptType(0x14)) ;
        }
        Integer arr[];
        return ArrayConverter.toPrimitive(arr = (Integer[])arrayList.toArray(new Integer[arrayList.size()]));
    }

    @Override
    public final int readInt()
        throws IOException, ParseException
    {
        XToken p = readExpected(0x3);
        // Unlike readFloat and readString, the separator after an int is required here.
        readExpected(0x14);
        return ((Integer)p.value).intValue();
    }

    @Override
    public final float readFloat()
        throws IOException, ParseException
    {
        XToken p = new XToken();
        nextToken(p);
        float f;
        // An int token is accepted as well as a float; any other type, including end of input,
        // fails in checkType.
        if (p.type == 0x2a)
            f = ((Float)p.value).floatValue();
        else
        if (p.type == 0x3)
            f = ((Integer)p.value).intValue();
        else
        {
            checkType(p, 0x2a);
            throw new ImportException("");
        }
        acceptType(0x14);
        return f;
    }

    @Override
    public final float[] readFloatArray()
        throws IOException, ParseException
    {
        WeightList wl = new WeightList();
        XToken t = new XToken();
        do
        {
            // Same scan as readIntArray, but ints and floats may mix: 1, 2.5; 3 gives {1.0, 2.5,
            // 3.0}.
            if (!acceptToken(0x2a, t) && !acceptToken(0x3, t))
                break ;
            if (t.type == 0x2a)
            {
                wl.append(((Float)t.value).floatValue());
            }
            else if (t.type == 0x3)
            {
                wl.append(((Integer)t.value).intValue());
            }
            while (acceptType(0x14)) ;
        } while (true);

        float results[] = new float[wl.size];
        WeightList wl_f = wl;
        for (int i = 0; i < wl_f.size; i++)
        {
            results[i] = (float) wl_f.data[i];
        }
        return results;
    }

    @Override
    public final String readString()
        throws IOException, ParseException
    {
        // The value already has its surrounding quotes removed by the tokenizer's getTokenText.
        XToken k = readExpected(0x2);
        acceptType(0x14);
        return (String)k.value;
    }
}
