package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

final class UsdaTokenizer extends SymbolTokenizer
{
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
        name.addChars(":._");
    }

    @Override
    protected void readStringToken(TokenParser.Token token) throws IOException, ParseException
    {
        if (this.peekText("\"\"\""))
        {
            // read the first three
            nextChar();
            nextChar();
            nextChar();
            this.skipText("\"\"\"");
            token.type = 7;
        }
        else if (this.peekText("'''"))
        {
            nextChar();
            nextChar();
            nextChar();
            this.skipText("'''");
            token.type = 7;
        }
        else
        {
            final int delimiter = this.readChar();
            while (this.peekChar() != delimiter)
            {
                int ch = nextChar();
                if (ch == -1)
                {
                    this.fail("Unterminated string");
                }
                if(ch == this.escapeChar)
                {
                    nextChar();
                }
            }
            // read the delimiter
            readChar();
            token.type = 7;
        }
    }

    @Override
    protected TokenParser.Token readToken() throws IOException, ParseException
    {
        while (true)
        {
            lineCount++;
            TokenParser.Token token = super.readToken();
            if (token.type == 12)
            {
                if (lineCount == 1)
                {
                    // the comment on the first line is returned as a token of its own type
                    this.skipUntil('\n');
                    token.type = 17;
                    return token;
                }
                else
                {
                    // skip comment
                    this.skipUntil('\n');
                }
            }
            else
            {
                return token;
            }
        }
    }

    @Override
    protected void readSymbolToken(TokenParser.Token token, char ch) throws IOException, ParseException
    {
        switch (ch)
        {
            case '<':
                readChar();
                this.skipUntil('>');
                token.text.setLength(token.text.length() - 1);
                token.type = 19;
                return;
            case '@':
                readChar();
                this.skipUntil('@');
                token.text.setLength(token.text.length() - 1);
                token.type = 20;
                return;
            case '#':
                this.skipUntil('\n');
                token.readFrom(this.readToken());
                return;
        }
        super.readSymbolToken(token, ch);
    }

    public UsdaTokenizer()
    {
    }
}
