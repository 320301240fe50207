package com.aspose.threed;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;

/**
 * Stream tokenizer under the STEP and EXPRESS readers. Token types: 0 end of input, 13 number,
 * 7 string, 15 name, and the punctuation codes of initCharMap. Nothing is read past the returned
 * token except through the pushback stacks (tokens and characters, each between its start and end
 * index), so the stream position tells where the next token starts. nextToken consumes, peekToken
 * looks ahead.
 */
abstract class Tokenizer {
    protected final TokenParser.Token[] tokens = new TokenParser.Token[256];
    protected final char[] pushback = new char[256];
    protected byte tokenStart;
    protected byte tokenEnd;
    protected byte charStart;
    protected byte charEnd;
    private BufferedStreamReader input;
    private final HashMap<Character, Integer> charMap = new HashMap<Character, Integer>();
    private final CharSet nameStart = CharSet.union(CharSet.ALPHA, CharSet.UNDERSCORE);
    private final CharSet nameChars = CharSet.union(nameStart, CharSet.DIGITS);
    /** The token that append adds to. */
    private TokenParser.Token current;

    protected Tokenizer(boolean makeCopy) {
        initCharMap(charMap);
        initSets(nameStart, nameChars);
    }

    protected final void configure(BufferedStreamReader input) {
        this.input = input;
    }

    /** Punctuation shared with SymbolTokenizer. */
    protected void initCharMap(HashMap<Character, Integer> map) {
        map.put('{', 1);
        map.put('}', 2);
        map.put('(', 5);
        map.put(')', 6);
        map.put('[', 3);
        map.put(']', 4);
        map.put(',', 8);
        map.put(':', 9);
        map.put('-', 10);
        map.put('+', 11);
        map.put('#', 12);
    }

    /** Hook to widen the characters that start a name and the characters a name holds. */
    protected void initSets(CharSet start, CharSet chars) {
    }

    /** Reads a quoted string; the quote is the next character. */
    protected abstract void readString(TokenParser.Token token) throws IOException, ParseException;

    protected final int read() throws IOException {
        if ((charEnd & 0xff) > (charStart & 0xff))
            return pushback[--charEnd & 0xff];
        return input.read();
    }

    /** Reads the next character, as it stands in the input. */
    public final int nextChar() throws IOException {
        return read();
    }

    protected final int peek() throws IOException {
        int c = read();
        if (c != -1)
            unread(c);
        return c;
    }

    protected final void unread(int c) {
        pushback[charEnd++ & 0xff] = (char) c;
    }

    protected final void append(int c) {
        if (current != null)
            current.text += (char) c;
    }

    protected final TokenParser.Token newToken(int type) {
        current = new TokenParser.Token(type, "");
        return current;
    }

    /** Adds the following name characters to the current token. */
    protected final void finishToken() throws IOException {
        int c;
        while ((c = peek()) != -1 && c < 128 && nameChars.contains((char) c))
            append(read());
    }

    /** Consumes the next characters when they are s. */
    protected final boolean match(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            int c = read();
            if (c != s.charAt(i)) {
                if (c != -1)
                    unread(c);
                while (i > 0)
                    unread(s.charAt(--i));
                return false;
            }
        }
        return true;
    }

    /** Reads up to and including end (or the end of input) into the current token. */
    protected final void readUntil(char end) throws IOException {
        int c;
        while ((c = read()) != -1) {
            append(c);
            if (c == end)
                break;
        }
    }

    /** Reads what follows a backslash in a string: a second backslash stands for one. */
    protected void readEscape() throws IOException {
        match("\\");
        append('\\');
    }

    protected final void fail(String message, Object[] args) throws ParseException {
        throw new ParseException(MessageFormat.format(message, args));
    }

    /** Reads a token that starts with a character of no name, number or string: punctuation here. */
    protected void readPrefixed(TokenParser.Token token, char prefix) throws IOException, ParseException {
        read();
        Integer type = charMap.get(prefix);
        if (type == null)
            fail("Unexpected character ''{0}''", new Object[] {String.valueOf(prefix)});
        token.type = type;
        token.text = String.valueOf(prefix);
    }

    protected TokenParser.Token readToken() throws IOException, ParseException {
        int c;
        while ((c = peek()) != -1 && Character.isWhitespace(c))
            read();
        TokenParser.Token token = newToken(0);
        if (c == '\'' || c == '"') {
            readString(token);
        } else if (c != -1 && c < 128 && nameStart.contains((char) c)) {
            token.type = 15;
            finishToken();
        } else if (c >= '0' && c <= '9' || (c == '-' || c == '+') && isSignedNumber()) {
            token.type = 13;
            append(read());
            readDigits();
            if (peek() == '.') {
                append(read());
                readDigits();
            }
            if (peek() == 'E' || peek() == 'e') {
                append(read());
                if (peek() == '-' || peek() == '+')
                    append(read());
                readDigits();
            }
        } else if (c != -1) {
            readPrefixed(token, (char) c);
        }
        current = null;
        return token;
    }

    private boolean isSignedNumber() throws IOException {
        int sign = read();
        int c = peek();
        unread(sign);
        return c >= '0' && c <= '9';
    }

    private void readDigits() throws IOException {
        int c;
        while ((c = peek()) >= '0' && c <= '9')
            append(read());
    }

    /** Consumes and returns the next token. */
    public final TokenParser.Token nextToken() throws IOException, ParseException {
        if ((tokenEnd & 0xff) > (tokenStart & 0xff))
            return tokens[--tokenEnd & 0xff];
        return readToken();
    }

    /** The next token, not consumed. */
    public final TokenParser.Token peekToken() throws IOException, ParseException {
        TokenParser.Token t = nextToken();
        tokens[tokenEnd++ & 0xff] = t;
        return t;
    }

    /** Consumes the next token when it has the given type. */
    public final boolean accept(int type) throws IOException, ParseException {
        return readTokenInto(type, new TokenParser.Token());
    }

    /** Consumes the next token when it has the given type and text. */
    public final boolean acceptText(int type, String text) throws IOException, ParseException {
        TokenParser.Token t = peekToken();
        if (t.type != type || !TokenParser.Token.matchesText(t, text))
            return false;
        nextToken();
        return true;
    }

    /** Copies the next token into token, and consumes it when it has the given type. */
    public final boolean readTokenInto(int type, TokenParser.Token token) throws IOException, ParseException {
        token.copyFrom(peekToken());
        if (token.type != type)
            return false;
        nextToken();
        return true;
    }
}
