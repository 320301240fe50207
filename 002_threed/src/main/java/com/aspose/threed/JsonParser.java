/*
 * Parses JSON text into plain Java values by recursive descent over tokens from the TokenParser
 * base: objects become HashMap<String, Object>, arrays Object[], strings String, numbers Double
 * or, with a 0x prefix, Integer, and the words true, false, null and NaN their Java values.
 * configure and initCharMap give the tokenizer the numeric token types the parse methods test for.
 * parse builds one parser, and unreadTokens dispatches on the next token and recurses through
 * parseArray and parseObject.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

final class JsonParser extends TokenParser {
    /**
     * Scratch space for unescaping, kept between calls so each string token does not need a new
     * array.
     */
    private char[] charBuffer;

    public JsonParser(String input) {
        super(input, true);
        JsonParser jsonParser = this;
        try {
            jsonParser.charBuffer = null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * unreadTokens reads type 7 as a quoted string, 12 as a number and 14 as a bare word, and
     * isAtEnd reads 0 as the end of input.
     */
    @Override
    protected final void configure(TokenTypeIds cm) {
        cm.valueA = 0;
        cm.valueB = 13;
        cm.setAll(12);
        cm.valueF = 7;
        cm.valueG = 14;
    }

    /**
     * Ids used by the parse methods: 1 and 2 open and close an object, 3 and 4 an array, 8
     * separates items and 9 separates a key from its value.
     */
    @Override
    protected final void initCharMap(HashMap<Character, Integer> charmap) {
        charmap.put('{', 1);
        charmap.put('}', 2);
        charmap.put('(', 5);
        charmap.put(')', 6);
        charmap.put('[', 3);
        charmap.put(']', 4);
        charmap.put(',', 8);
        charmap.put(':', 9);
    }

    @Override
    String getTokenText(TokenParser.Token token, int type) throws ParseException {
        int[] idx = new int[1];
        int[] idx2 = new int[1];
        if (token.type != 7) {
            return super.getTokenText(token, type);
        } else {
            int index = 0;
            if (this.charBuffer == null || this.charBuffer.length < token.text.length()) {
                this.charBuffer = new char[token.text.length() - 2];
            }
            // strip the surrounding quotes and unescape in place
            int len = token.text.length() - 2;
            token.text.getChars(1, len + 1, this.charBuffer, 0);
            // i reads and index writes, and index never passes i, so unescaping can overwrite the
            // buffer as it goes. For the token "a\nb" len is 4, and the output is a, newline, b
            // with index 3.
            for (int i = 0; i < len; ++i) {
                char c;
                if ((c = this.charBuffer[i]) == '\\') {
                    switch (c = this.charBuffer[++i]) {
                        case 'b':
                            this.charBuffer[index++] = '\b';
                            continue;
                        case 'f':
                            this.charBuffer[index++] = '\f';
                            continue;
                        case 'n':
                            this.charBuffer[index++] = '\n';
                            continue;
                        case 'r':
                            this.charBuffer[index++] = '\r';
                            continue;
                        case 't':
                            this.charBuffer[index++] = '\t';
                            continue;
                        case 'u':
                            idx2[0] = i;
                            c = (char) this.readHex(4, idx2, this.charBuffer);
                            i = idx2[0];
                            this.charBuffer[index++] = c;
                            continue;
                        case 'x':
                            idx[0] = i;
                            c = (char) this.readHex(2, idx, this.charBuffer);
                            i = idx[0];
                            this.charBuffer[index++] = c;
                            continue;
                    }
                    // A digit starts an octal escape: each following 0-7 digit shifts the value
                    // left three bits, with type reused as the accumulator, so \101 gives 1, then
                    // 8, then 65.
                    if (Character.isDigit(c)) {
                        type = this.lookupChar(c);
                        for (; i + 1 < len && this.charBuffer[i + 1] >= '0' && this.charBuffer[i + 1] <= '7'; type = (type << 3) + this.lookupChar(this.charBuffer[++i])) {
                        }
                        this.charBuffer[index++] = (char) type;
                        continue;
                    }
                }
                // Plain characters, and escapes not handled above such as a backslash before a
                // quote or another backslash, are written as the character itself.
                this.charBuffer[index++] = c;
            }
            return new String(this.charBuffer, 0, index);
        }
    }

    /**
     * Digit value of one hex character, e.g. 'c' and 'C' both give 12; any other character goes to
     * fail.
     */
    private int lookupChar(char c) throws ParseException {
        if (c >= '0' && c <= '9') {
            return c - 48;
        } else if (c >= 'a' && c <= 'f') {
            return c - 97 + 10;
        } else if (c >= 'A' && c <= 'F') {
            return c - 65 + 10;
        } else {
            this.fail("Unexpected hexadecimal digit {0}", new Object[]{Character.toString(c)});
            return 0;
        }
    }

    /**
     * Pre-increments idx[0] so the escape letter is skipped, shifts in four bits per digit, and
     * leaves idx[0] on the last digit read.
     */
    private int readHex(int digits, int[] idx, char[] charBuffer) throws ParseException {
        int v = 0;
        for (int i = 0; i < digits; ++i) {
            v = v << 4 | this.lookupChar(charBuffer[++idx[0]]);
        }
        return v;
    }

    /** True when only blanks are left before the end of the input. */
    final boolean isAtEnd() throws IOException, ParseException {
        return nextToken().hasType(0);
    }

    public static Object parse(String input) throws IOException, ParseException {
        JsonParser jsonParser = new JsonParser(input);
        return jsonParser.unreadTokens();
    }

    private Object unreadTokens() throws IOException, ParseException {
        TokenParser.Token token;
        String text;

        Object object;
        label84:
        {
            switch ((token = this.nextToken()).type) {
                case 1:
                    return this.parseObject();
                case 3:
                    return this.parseArray();
                case 7:
                    this.peekToken();
                    return this.getTokenText(token, 0);
                case 12:
                    this.peekToken();
                    text = this.getTokenText(token, 0);
                    // A 0x or 0X prefix parses the rest as base 16, so 0x1F gives 31; any other
                    // number text goes to ValueHelpers.parseDouble.
                    if (!text.startsWith("0x") && !text.startsWith("0X")) {
                        object = ValueHelpers.parseDouble(text);
                    } else {
                        object = Integer.parseInt(text.substring(2), 16);
                    }
                    break label84;
                case 14:
                    text = this.getTokenText(token, 0);
                    this.peekToken();
                    if ("true".equals(text)) {
                        return true;
                    }

                    if ("false".equals(text)) {
                        return false;
                    }

                    if ("null".equals(text)) {
                        return null;
                    }

                    if ("NaN".equals(text)) {
                        return Double.NaN;
                    }

                    this.fail("Unexpected token '{0}'", new Object[]{text});
                    return null;
            }

            // Token types with no case above, such as ']' or ',' where a value is expected, end up
            // here.
            this.fail("Unexpected token '{0}'", new Object[]{this.getTokenText(token, 0)});
            return null;
        }
        return object;
    }

    /**
     * The first element needs no comma; each later one needs at least one, and runs of commas are
     * skipped, so [1,,2] gives two elements. In [1,] the comma is consumed and unreadTokens then
     * meets ']', which is reported as unexpected.
     */
    private Object[] parseArray() throws IOException, ParseException {
        boolean comma = false;
        this.expect(3);
        ArrayList<Object> childs = new ArrayList();

        while (this.nextToken().type != 4) {
            if (comma) {
                int commaCount = 0;
                while (this.nextToken().type == 8) {
                    this.expect(8);
                    ++commaCount;
                }
                if (commaCount == 0) {
                    fail("Expect comma in array but '{0}' found", new Object[]{this.getTokenText(this.nextToken(), 0)});
                }
            }

            Object obj = this.unreadTokens();
            comma = true;
            childs.add(obj);
        }

        this.expect(4);
        return childs.toArray(new Object[childs.size()]);
    }

    /**
     * Keys must be quoted strings. The loop stops after a value followed by '}' or when the next
     * token is not a string, so {} and {"a":1,} both reach expect(2) and succeed; a repeated key
     * keeps its last value.
     */
    private HashMap<String, Object> parseObject() throws IOException, ParseException {
        HashMap<String, Object> obj = new HashMap();
        this.expect(1);

        while(this.nextToken().type == 7) {
            TokenParser.Token ident = this.expect(7);
            String memberName = this.getTokenText(ident, 0);
            this.expect(9);
            Object memberValue = this.unreadTokens();
            obj.put(memberName, memberValue);
            if (this.nextToken().type == 2) {
                break;
            }

            this.expect(8);
        }

        this.expect(2);
        return obj;
    }
}
