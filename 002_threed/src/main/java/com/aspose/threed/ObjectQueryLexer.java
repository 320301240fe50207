/*
 * Tokenizes object query paths, adding quote stripping for string tokens and the operator
 * characters the query parser needs. The type codes set here are the ones QueryPathParser tests:
 * 23 and 24 for the wildcard and the path separator, 3 and 4 for the brackets, 17 to 22 for
 * comparisons and 25 for the unary operator.
 */
package com.aspose.threed;

import java.io.IOException;

final class ObjectQueryLexer extends SymbolTokenizer
{
    /**
     * standardMode is not used; the base tokenizer is always built with true.
     */
    public ObjectQueryLexer(boolean standardMode)
    {
        super(true);
    }

    @Override
    final String getTokenText(TokenParser.Token t, int skip) throws ParseException
    {
        // Example: a type 7 token 'box' returns box. The text must be at least two characters long
        // for substring to succeed.
        if (t.type == 7)
        {
            // strip the surrounding quotes
            return t.text.substring(1, 1 + (t.text.length() - 2));
        }
        return super.getTokenText(t, skip);
    }

    @Override
    protected final void readOperator(TokenParser.Token token, char ch) throws IOException, ParseException
    {
        // map the operator characters to their token type codes
        switch (ch)
        {
            case '*':
                advance();
                token.type = 23;
                return;
            case '/':
                advance();
                token.type = 24;
                return;
            case '[':
                advance();
                token.type = 3;
                return;
            case ']':
                advance();
                token.type = 4;
                return;
            case '<':
                advance();
                // A following '=' is consumed as part of the same token: < gives 17 and <= gives
                // 18, and > and >= below give 19 and 20.
                if (acceptChar('='))
                {
                    token.type = 18;
                }
                else
                {
                    token.type = 17;
                }
                return;
            case '>':
                advance();
                if (acceptChar('='))
                {
                    token.type = 20;
                }
                else
                {
                    token.type = 19;
                }
                return;
            case '=':
                advance();
                token.type = 21;
                return;
            case '~':
                advance();
                token.type = 25;
                return;
            case '!':
                advance();
                if (acceptChar('='))
                {
                    token.type = 22;
                }
                return;
            case '@':
                readAtName(token);
                return;
        }
        // Any other character is left to the base tokenizer.
        super.readOperator(token, ch);
    }
}
