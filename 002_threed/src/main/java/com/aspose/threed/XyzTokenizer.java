/*
 * Tokenizes XYZ point text: commas become token type 3, blanks come back as tokens, and a # starts
 * a comment that runs to the end of the line.
 */
package com.aspose.threed;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

final class XyzTokenizer extends TokenParser {
    public XyzTokenizer(Reader r, boolean strict) {
        super(r, false);
    }

    @Override
    protected final void configure(TokenTypeIds types) {
        types.valueA = 0;
        types.valueB = 1;
        types.setAll(2);
    }

    @Override
    protected final void readOperator(Token tk, char b) throws IOException, ParseException {
        // Skips up to but not including the line feed, then reads the next token into tk. The
        // caller therefore sees the line break after the comment instead of the comment itself.
        if (b == '#') {
            while (peekChar() != -1 && peekChar() != '\n')
                advance();
            tk.readInto(readToken());
        } else
            super.readOperator(tk, b);
    }

    /** Line breaks end a point, so whitespace comes back as tokens. */
    @Override
    protected boolean keepsBlanks() {
        return true;
    }

    @Override
    protected final void initCharMap(HashMap<Character, Integer> charMapping) {
        charMapping.put(',', 3);
    }
}
