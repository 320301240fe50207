package com.aspose.threed;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

final class XyzTokenizer extends TokenParser {
    public XyzTokenizer(Reader r, boolean strict) {
        super(r, false);
    }

    @Override
    protected final void configure(Int7Struct types) {
        types.eofType = 0;
        types.whitespaceType = 1;
        types.setAll(2);
    }

    @Override
    protected final void readSpecialChar(Token tk, char b) throws IOException, ParseException {
        // '#' starts a comment: the rest of the line is skipped and the next token is returned in
        // its place.
        if (b == '#') {
            readLine();
            tk.readInto(readToken());
        } else
            super.readSpecialChar(tk, b);
    }

    @Override
    protected final void initCharMap(HashMap<Character, Integer> charMapping) {
        charMapping.put(',', 3);
    }
}
