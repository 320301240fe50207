package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.HashMap;

final class XFileTokenizer extends TokenParser
{

    /// <summary>
    /// 构造函数
    /// </summary>
    /// <param name="str">原始流</param>
    public XFileTokenizer(Stream str)
        throws IOException
    {
        super(new Utf8TextReader(str), true);
    }

    @Override
    protected final void configure(TokenTypeIds flags)
    {
        flags.valueA = 0x3f3f;
        flags.valueB = 0x66;
        flags.valueC = 0x3;
        flags.valueD = 0x2a;
        flags.valueF = 0x2;
        flags.valueG = 0x1;
    }

    /// <summary>
    /// 初始化字母
    /// </summary>
    /// <param name="s1">第一个字母</param>
    /// <param name="s2">更多字母</param>
    @Override
    protected final void initSets(CharSet s1, CharSet s2)
    {
        super.initSets(s1, s2);
        s2.addChars("0123456789_-");
    }

    /// <summary>
    /// 初始化字符映射表
    /// </summary>
    /// <param name="map">字典</param>
    @Override
    protected final void initCharMap(HashMap<Character, Integer> map)
    {
        map.put('<', 0x5);
        map.put('(', 0xc);
        map.put(')', 0xd);
        map.put('{', 0xa);
        map.put('}', 0xb);
        map.put('[', 0xe);
        map.put(']', 0xf);
        map.put(';', 0x14);
        map.put(',', 0x14);
        map.put('.', 0x12);
        map.put('/', 0x67);
        map.put('#', 0x67);
    }

    private StringBuilder target;

    /** The characters read by the next readTo(char) go to buffer, which is emptied first. */
    final void readTo(StringBuilder buffer)
    {
        buffer.setLength(0);
        target = buffer;
    }

    /** Reads up to and including c, into the buffer given to readTo(StringBuilder) if any. */
    final void readTo(char c)
        throws IOException
    {
        int ch;
        while ((ch = readChar()) != -1)
        {
            if (target != null)
                target.append((char) ch);
            if (ch == c)
                break;
        }
        target = null;
    }

    /// <summary>
    /// 获取token值
    /// </summary>
    /// <param name="tk">要获取的token</param>
    /// <returns>token值</returns>
    @Override
    final String getTokenText(TokenParser.Token tk, int depth)
        throws ParseException
    {
        String ret;
        if (tk.type != 0x2)
        {
            return super.getTokenText(tk, depth);
        }
        else
        {
            // strip the surrounding quotes
            ret = tk.text.substring(1, 1 +(tk.text.length() - 0x2));
            return ret;
        }
    }
}
