/*
 * SymbolTokenizer variant that counts '+' and '-' as digit characters and filters the tokens that
 * readToken returns.
 */
package com.aspose.threed;

import java.io.IOException;
import java.io.Reader;

final class NumericTokenReader extends SymbolTokenizer {
    public NumericTokenReader(Reader reader) {
        super(reader, true);
    }

    @Override
    protected final void initSets(CharSet letters, CharSet digits) {
        super.initSets(letters, digits);
        digits.addChars("+-");
    }

    @Override
    protected final TokenParser.Token readToken() throws IOException, ParseException {
        TokenParser.Token token;
        // tokens of type 12 are skipped up to the end of the line
        while ((token = super.readToken()).type == 12) {
            // Because this is a loop, several such lines in a row are all consumed before any
            // token is returned.
            this.skipUntil('\n');
        }
        return token;
    }
}
