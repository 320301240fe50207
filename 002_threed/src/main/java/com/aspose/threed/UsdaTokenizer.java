/*
 * Tokenizes text USD on top of SymbolTokenizer. It adds '=' and ';' as symbols, allows ':', '.'
 * and '_' inside names, and reads quoted strings, <paths>, @asset paths@ and signed numbers
 * itself. It skips type-12 tokens together with the rest of their line, except on the first pass,
 * where one is returned as type 17. A pushback stack lets the parser return tokens, and readToken
 * hands those back before it reads more input.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

final class UsdaTokenizer extends SymbolTokenizer
{
    /**
     * Counts passes through readToken's loop rather than text lines; only the very first pass
     * counts as the header line.
     */
    private int lineCount;

    @Override
    protected void initCharMap(HashMap<Character, Integer> map)
    {
        super.initCharMap(map);
        map.put('=', 18);
        map.put(';', 21);
    }

    @Override
    protected void initSets(CharSet nameStart, CharSet name)
    {
        super.initSets(nameStart, name);
        // The characters are added to the name set but not the start set, so a name can contain
        // them, as in a:b.c_d, but cannot begin with them.
        name.addChars(":._");
    }

    /**
     * Reads a quoted string ('...', "..." or the triple-quoted forms); the token text is the
     * content without its quotes, escapes resolved.
     */
    private void readStringToken(TokenParser.Token token) throws IOException, ParseException
    {
        final int delimiter = this.readChar();
        StringBuilder text = new StringBuilder();
        boolean triple = false;
        // Two delimiters followed by anything else form an empty string, and three open a
        // triple-quoted string, so "" gives "" and """a""" gives a.
        if (this.peekChar() == delimiter)
        {
            this.readChar();
            if (this.peekChar() != delimiter)
            {
                token.type = 7;
                token.text = "";
                return;
            }
            this.readChar();
            triple = true;
        }
        while (true)
        {
            int ch = this.readChar();
            if (ch == -1)
            {
                this.fail("Unterminated string");
            }
            // \n, \r and \t are translated, and any other escaped character is kept as is, so \"
            // adds a quote without ending the string.
            if (ch == '\\')
            {
                int escaped = this.readChar();
                text.append(escaped == 'n' ? '\n' : escaped == 'r' ? '\r' : escaped == 't' ? '\t' : (char) escaped);
                continue;
            }
            // In triple mode a single delimiter is content and is added once, a pair is added
            // twice (inside and after the inner check), and only three in a row end the string.
            if (ch == delimiter)
            {
                if (!triple)
                    break;
                if (this.acceptChar((char) delimiter))
                {
                    if (this.acceptChar((char) delimiter))
                        break;
                    text.append((char) delimiter);
                }
                text.append((char) delimiter);
                continue;
            }
            text.append((char) ch);
        }
        token.type = 7;
        token.text = text.toString();
    }

    @Override
    protected TokenParser.Token readToken() throws IOException, ParseException
    {
        // Pushed-back tokens are served first, most recent first, without advancing lineCount.
        if (!this.pushback.isEmpty())
        {
            return this.pushback.pop();
        }
        while (true)
        {
            lineCount++;
            int c;
            // Whitespace is skipped here so that the quote test sees the first real character;
            // strings are read by this class rather than the base tokenizer.
            while ((c = this.peekChar()) != -1 && Character.isWhitespace(c))
            {
                this.readChar();
            }
            TokenParser.Token token;
            if (c == '"' || c == '\'')
            {
                token = new TokenParser.Token();
                this.readStringToken(token);
                return token;
            }
            token = super.readToken();
            // Type 12 has the rest of its line skipped; after the first pass it is dropped and the
            // loop reads the next token.
            if (token.type == 12)
            {
                this.skipUntil('\n');
                if (lineCount == 1)
                {
                    // the comment on the first line is returned as a token of its own type
                    token.type = 17;
                    return token;
                }
            }
            else
            {
                return token;
            }
        }
    }

    /**
     * Paths &lt;...&gt; (type 19) and asset paths @...@ (type 20) keep only their content; a sign
     * followed by a digit starts a number (type 13).
     */
    @Override
    protected void readOperator(TokenParser.Token token, char ch) throws IOException, ParseException
    {
        // The text runs up to the closing character or the end of input, so "<\/World/Cube>" gives
        // "/World/Cube" as type 19, and an unclosed path takes everything left without error.
        if (ch == '<' || ch == '@')
        {
            this.readChar();
            char end = ch == '<' ? '>' : '@';
            StringBuilder text = new StringBuilder();
            int c;
            while ((c = this.readChar()) != -1 && c != end)
            {
                text.append((char) c);
            }
            token.text = text.toString();
            token.type = ch == '<' ? 19 : 20;
            return;
        }
        if (ch == '-' || ch == '+')
        {
            this.readChar();
            int c = this.peekChar();
            // A sign followed by a digit or '.' starts a number, so -1.5e-3 is one type-13 token;
            // a sign is accepted inside only right after e or E, because | 0x20 folds the case.
            if ((c >= '0' && c <= '9') || c == '.')
            {
                StringBuilder text = new StringBuilder();
                text.append(ch);
                while ((c = this.peekChar()) != -1 && ((c >= '0' && c <= '9') || c == '.' || c == 'e' || c == 'E'
                        || ((c == '-' || c == '+') && (text.charAt(text.length() - 1) | 0x20) == 'e')))
                {
                    text.append((char) this.readChar());
                }
                token.text = text.toString();
                token.type = 13;
                return;
            }
            // A sign without a number after it is its own token, type 10 for '-' and 11 for '+'.
            token.text = String.valueOf(ch);
            token.type = ch == '-' ? 10 : 11;
            return;
        }
        super.readOperator(token, ch);
    }

    /** Whether the next token has the given type; nothing is consumed. */
    public final boolean peekIs(int type) throws IOException, ParseException
    {
        return this.nextToken().type == type;
    }

    /** Consumes the next token when it has the given type and text. */
    public final boolean acceptText(int type, String text) throws IOException, ParseException
    {
        TokenParser.Token token = this.nextToken();
        // On a mismatch the token is left in place for the next read.
        if (token.type != type || !text.equals(token.text))
            return false;
        this.peekToken();
        return true;
    }

    /** Puts a consumed token back; it is read again next. */
    public final void unread(TokenParser.Token token)
    {
        this.pushback.push(token);
    }

    /**
     * Used as a stack, with push and pop at the head, so the token unread last is read first.
     */
    private final java.util.ArrayDeque<TokenParser.Token> pushback = new java.util.ArrayDeque<TokenParser.Token>();

    public UsdaTokenizer(java.io.Reader input)
    {
        super(input, true);
    }
}
