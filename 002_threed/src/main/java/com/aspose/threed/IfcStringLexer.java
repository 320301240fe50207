package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

/**
 * Lexer for IFC strings: single-quoted strings use two single quotes as escape,
 * double-quoted strings are handled by the base lexer
 */
final class IfcStringLexer extends ExpressLexer {
    public IfcStringLexer(Stream s) {
        super(s);
    }
    
    @Override
    protected final void readString(TokenParser.Token token) throws IOException, ParseException {
        int c;
        c = this.read();
        if(c == 0x22){
            super.readString(token);
        }else{
            while (true) {
                c = read();

                // Reaching end of input before the closing quote is an error.
                if (c == -1)
                    fail("Unterminated string", new Object[0]);

                if (c == '\'') {

                    // Two quotes in a row stand for one literal quote, so 'it''s' reads as it's.
                    if (peek() == '\'') {
                        append(read()); // escaped 0x27, keep one

                        continue;
                    }

                    // Put 0x27 back to stack
                    unread(c);

                    
                    this.read();

                    break;
                }

                append(c);
            }

            // Marks the token as a string, the same token type that IfcValueParser reads with
            // readToken(7).
            token.type = 7;
        }
    }
}
