package com.aspose.threed;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.HashMap;

/**
 * Base tokenizer. A subclass names the token type codes (configure: end of input, blank,
 * integer, float, other number, string, name), maps punctuation characters to token types
 * (initCharMap) and may widen the name characters (initSets: characters that start a name, and
 * the further characters a name may hold). Whitespace is skipped; a quoted token keeps its quotes.
 * nextToken looks ahead without consuming; peekToken consumes and returns the next token.
 */
abstract class TokenParser {
    static final class Token implements Struct<Token> {
        public int type;
        public String text;

        public Token() {
        }

        Token(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public final boolean hasType(int t) {
            return type == t;
        }

        /** Makes this token a copy of other. */
        public final void readInto(Token other) {
            copyFrom(other);
        }

        /** Puts this token's text into sb, in place of what sb held. */
        public final void readInto(StringBuilder sb) {
            sb.setLength(0);
            sb.append(text);
        }

        public static boolean matchesText(Token t, String text) {
            return t.text != null && t.text.equals(text);
        }

        @Override
        public Token clone() {
            return new Token(type, text);
        }

        @Override
        public void copyFrom(Token from) {
            this.type = from.type;
            this.text = from.text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    protected final TokenTypeIds types = new TokenTypeIds();
    private final HashMap<Character, Integer> charMap = new HashMap<Character, Integer>();
    private CharSet nameStart;
    private CharSet nameChars;
    private boolean initialized;
    private Reader reader;
    private char[] buf = new char[0];
    private int pos;
    private int len;
    private Token lookahead;
    /** Where the lookahead token starts; the character-level readers below go back there (string input). */
    private int lookaheadStart;
    /** The buffer a subclass hands to consumeInto. */
    protected final StringBuilder buffer = new StringBuilder();

    protected TokenParser(boolean makeCopy) {
    }

    protected TokenParser(String input, boolean makeCopy) {
        parseAt(input, 0);
    }

    protected TokenParser(Reader input, boolean makeCopy) {
        this.reader = input;
        this.buf = new char[4096];
    }

    protected abstract void configure(TokenTypeIds types);

    protected abstract void initCharMap(HashMap<Character, Integer> map);

    /** Hook to add characters to the name-start and name sets; both start as letters and '_' (and digits for the second). */
    protected void initSets(CharSet letters, CharSet digits) {
    }

    private void init() {
        if (initialized)
            return;
        initialized = true;
        configure(types);
        initCharMap(charMap);
        nameStart = CharSet.union(CharSet.ALPHA, CharSet.UNDERSCORE);
        nameChars = CharSet.union(nameStart, CharSet.DIGITS);
        initSets(nameStart, nameChars);
    }

    /** Starts tokenizing text from index. */
    public final void parseAt(String text, int index) {
        this.reader = null;
        this.buf = text.toCharArray();
        this.pos = index;
        this.len = buf.length;
        this.lookahead = null;
    }

    /** The next character without consuming it, or -1 at the end. */
    protected final int peekChar() throws IOException {
        if (pos >= len) {
            if (reader == null)
                return -1;
            len = reader.read(buf, 0, buf.length);
            pos = 0;
            if (len <= 0) {
                len = 0;
                return -1;
            }
        }
        return buf[pos];
    }

    protected final int readChar() throws IOException {
        int c = peekChar();
        if (c != -1)
            pos++;
        return c;
    }

    protected final void advance() throws IOException {
        readChar();
    }

    /** Consumes the next character when it is c. */
    protected final boolean acceptChar(char c) throws IOException {
        if (peekChar() != c)
            return false;
        pos++;
        return true;
    }

    /** Skips up to and including c, or to the end. */
    protected final void skipUntil(char c) throws IOException {
        int ch;
        while ((ch = readChar()) != -1 && ch != c) {
        }
    }

    protected final void fail(String message, Object... args) throws ParseException {
        throw new ParseException(MessageFormat.format(message, args));
    }

    /** The next token, not consumed. */
    public final Token nextToken() throws IOException, ParseException {
        if (lookahead == null) {
            lookaheadStart = pos;
            lookahead = readToken();
        }
        return lookahead;
    }

    /** Consumes and returns the next token. */
    public final Token peekToken() throws IOException, ParseException {
        Token t = nextToken();
        lookahead = null;
        return t;
    }

    /** Consumes the next token, which must have the given type. */
    public final Token expect(int type) throws IOException, ParseException {
        Token t = peekToken();
        if (t.type != type)
            fail("Unexpected token ''{0}''", t.text);
        return t;
    }

    /** The token's text without its first skip characters. */
    String getTokenText(Token t, int skip) throws ParseException {
        return t.text.substring(skip);
    }

    public static boolean isKeyword(Token t, String keyword) {
        return keyword.equals(t.text);
    }

    /** Whether runs of whitespace come back as tokens of the blank type instead of being skipped. */
    protected boolean keepsBlanks() {
        return false;
    }

    /**
     * Pass-through mode for preprocessors: blanks and line ends come back as blank tokens, a
     * character outside the char map as a one-character token of type -1, and a "//" comment goes
     * to handleEndOfLine.
     */
    protected boolean keepsText() {
        return false;
    }

    /** Called after a "//" comment start in pass-through mode; by default the comment reads as an empty blank. */
    protected void handleEndOfLine(Token token, char currentChar) throws IOException {
        skipToEndOfLine();
        token.type = types.valueB;
    }

    /** Drops a looked-ahead token so the character readers below see its text again (string input only). */
    private void unreadToken() {
        if (lookahead != null) {
            pos = lookaheadStart;
            lookahead = null;
        }
    }

    /** Skips spaces and tabs, and line breaks too when lines is true. */
    protected final void skipSpace(boolean lines) throws IOException {
        unreadToken();
        int c;
        while ((c = peekChar()) == ' ' || c == '\t' || lines && (c == '\r' || c == '\n'))
            pos++;
    }

    protected final void skipWhitespace() throws IOException {
        skipSpace(true);
    }

    /** Skips up to the next line break, which is left unread. */
    protected final void skipToEndOfLine() throws IOException {
        int c;
        while ((c = peekChar()) != -1 && c != '\r' && c != '\n')
            pos++;
    }

    /** Skips spaces and tabs, then consumes a line break; the end of input also ends the line. */
    protected final void expectEol() throws IOException, ParseException {
        skipSpace(false);
        int c = peekChar();
        if (c == '\r') {
            pos++;
            acceptChar('\n');
        } else if (c == '\n') {
            pos++;
        } else if (c != -1) {
            fail("Expected end of line but ''{0}'' found", String.valueOf((char) c));
        }
    }

    /** Reads the text up to the next a or b (left unread) or the end of input. */
    protected final String readUntil(char a, char b) throws IOException {
        unreadToken();
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = peekChar()) != -1 && c != a && c != b)
            sb.append((char) readChar());
        return sb.toString();
    }

    /** Reads the rest of the line; the line break is left unread. */
    protected final String readLine() throws IOException {
        unreadToken();
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = peekChar()) != -1 && c != '\r' && c != '\n')
            sb.append((char) readChar());
        return sb.toString();
    }

    /** Empties sb and moves the following spaces and tabs into it, with the line break that ends them, if any. */
    protected final void consumeInto(StringBuilder sb) throws IOException {
        unreadToken();
        sb.setLength(0);
        int c;
        while ((c = peekChar()) == ' ' || c == '\t')
            sb.append((char) readChar());
        if (acceptChar('\r'))
            sb.append('\r');
        if (acceptChar('\n'))
            sb.append('\n');
    }

    /** Consumes the next token when it has the given type. */
    public final boolean accept(int type) throws IOException, ParseException {
        return acceptToken(type, new Token());
    }

    /** Copies the next token into token, and consumes it when it has the given type. */
    public final boolean acceptToken(int type, Token token) throws IOException, ParseException {
        token.readInto(nextToken());
        if (token.type != type)
            return false;
        lookahead = null;
        return true;
    }

    protected Token readToken() throws IOException, ParseException {
        init();
        int c;
        if ((keepsBlanks() || keepsText()) && (c = peekChar()) != -1 && Character.isWhitespace(c)) {
            StringBuilder blank = new StringBuilder();
            while ((c = peekChar()) != -1 && Character.isWhitespace(c))
                blank.append((char) readChar());
            return new Token(types.valueB, blank.toString());
        }
        while ((c = peekChar()) != -1 && Character.isWhitespace(c))
            pos++;
        Token token = new Token(types.valueA, "");
        if (c == -1)
            return token;
        char ch = (char) c;
        StringBuilder sb = new StringBuilder();
        if (ch == '"' || ch == '\'') {
            sb.append((char) readChar());
            while ((c = readChar()) != ch) {
                if (c == -1)
                    fail("Unterminated string");
                sb.append((char) c);
                if (c == '\\' && peekChar() != -1)
                    sb.append((char) readChar());
            }
            token.type = types.valueF;
            token.text = sb.append(ch).toString();
        } else if (isNameStart(ch)) {
            readName(sb);
            token.type = types.valueG;
            token.text = sb.toString();
        } else if (ch >= '0' && ch <= '9' || (ch == '-' || ch == '+') && (!charMap.containsKey(ch) || nameChars.contains(ch))) {
            // A sign starts a number unless a subclass maps it to a token and has not added it to initSets' second set.
            token.type = types.valueC;
            if (ch == '-' || ch == '+')
                sb.append((char) readChar());
            readDigits(sb);
            if (peekChar() == '.') {
                sb.append((char) readChar());
                readDigits(sb);
                token.type = types.valueD;
            }
            if (peekChar() == 'e' || peekChar() == 'E') {
                sb.append((char) readChar());
                if (peekChar() == '+' || peekChar() == '-')
                    sb.append((char) readChar());
                readDigits(sb);
                token.type = types.valueD;
            }
            token.text = sb.toString();
        } else {
            token.text = String.valueOf(ch);
            readOperator(token, ch);
        }
        return token;
    }

    private boolean isNameStart(char c) {
        return c < 128 ? nameStart.contains(c) : Character.isLetter(c);
    }

    private void readName(StringBuilder sb) throws IOException {
        int c;
        while ((c = peekChar()) != -1 && (c < 128 ? nameChars.contains((char) c) : Character.isLetterOrDigit(c)))
            sb.append((char) readChar());
    }

    private void readDigits(StringBuilder sb) throws IOException {
        int c;
        while ((c = peekChar()) >= '0' && c <= '9')
            sb.append((char) readChar());
    }

    /** Reads '@' and the name after it as one name token. */
    protected final void readAtName(Token token) throws IOException {
        init();
        StringBuilder sb = new StringBuilder();
        sb.append((char) readChar());
        readName(sb);
        token.type = types.valueG;
        token.text = sb.toString();
    }

    /** Reads a character that starts no name, number or string: one of the mapped characters. */
    protected void readOperator(Token token, char ch) throws IOException, ParseException {
        Integer type = charMap.get(ch);
        if (type == null && keepsText()) {
            advance();
            if (ch == '/' && acceptChar('/')) {
                token.text = "";
                handleEndOfLine(token, ch);
            } else {
                token.type = -1;
            }
            return;
        }
        if (type == null)
            fail("Unexpected character ''{0}''", String.valueOf(ch));
        advance();
        token.type = type;
        token.text = String.valueOf(ch);
    }
}
