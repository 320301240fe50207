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
        super(new BinaryReader6(str), true);
    }

    @Override
    protected final void configure(Int7Struct flags)
    {
        flags.eofType = 0x3f3f;
        flags.blankType = 0x66;
        flags.integerType = 0x3;
        flags.floatType = 0x2a;
        flags.stringType = 0x2;
        flags.nameType = 0x1;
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
        s2.add("0123456789_-");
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

    /// <summary>
    /// 获取token值
    /// </summary>
    /// <param name="tk">要获取的token</param>
    /// <returns>token值</returns>
    @Override
    final String tokenValue(TokenParser.Token tk, int depth)
        throws ParseException
    {
        String ret;
        if (tk.type != 0x2)
        {
            return super.tokenValue(tk, depth);
        }
        else
        {
            // strip the surrounding quotes
            ret = tk.text.substring(1, 1 +(tk.text.length() - 0x2));
            return ret;
        }
    }
}
