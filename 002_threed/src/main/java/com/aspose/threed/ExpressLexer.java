package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.HashMap;

/**
 * A lexer for Express file format.
 */
class ExpressLexer extends Tokenizer {
    /**
     * Buffered wrapper that the tokenizer reads from, and that the position, seek, mark and
     * restore methods operate on.
     */
    private BufferedStreamReader stream;

    public ExpressLexer(Stream stream) {
        super(true);
        this.stream = new BufferedStreamReader(stream);
        this.configure(this.stream);
    }

    /**
     * Reads one character and reports msg through fail when it differs from ch.
     */
    private void expect(char ch, String msg) throws IOException, ParseException {
        int v = read();
        if (v != ch) this.fail(msg, new Object[0]);
    }

    /**
     * Returns the value 0..15 of one hex digit in either case, so 'b' and 'B' both give 11; any
     * other character is reported through fail.
     */
    private int hexDigit() throws IOException, ParseException {
        int v = read();
        if (v >= '0' && v <= '9') {
            return v - '0';
        } else if (v >= 'a' && v <= 'f') {
            return v - 'a' + 10;
        } else if (v >= 'A' && v <= 'F') {
            return v - 'A' + 10;
        } else {
            this.fail("Hexadecimal character expected in unicode escaping.", new Object[0]);
            return 0;
        }
    }

    /**
     * The first character read is taken as the delimiter, and characters are appended until that
     * delimiter appears again; end of input is reported as an unterminated string. Inside single
     * quotes a doubled quote stands for one quote, so 'it''s' yields it's.
     */
    @Override
    protected void readString(TokenParser.Token token) throws IOException, ParseException {
        int v = read();
        do {
            int v1 = read();
            if (v1 == -1)
                this.fail("Unterminated string", new Object[0]);

            if (v1 == v) {
                if (v1 != 39 || peek() != 39) {
                    unread(v1);
                    read();
                    token.type = 7;
                    break;
                } else {
                    //skip the padding single quote char
                    read();
                    append(39);
                }
            } else {
                if (v1 == '\\') {
                    if (peek() == 'X') {
                        // \X2\ starts a run of four-hex-digit groups, each giving one UTF-16 char,
                        // up to a backslash; the run must then end with \X0\. Example:
                        // \X2\00E9\X0\ appends char 0x00E9.
                        if (this.match("X2\\")) {
                            while (peek() != '\\'/*ignore the terminated char*/) {
                                // Java evaluates the four calls left to right, so the first digit
                                // lands in the top nibble.
                                int value = hexDigit() << 12 | hexDigit() << 8 | hexDigit() << 4 | hexDigit();
                                append((char) value);
                            }
                            expect('\\', "Unexpected unicode escaping character found.");
                            expect('X', "Unexpected unicode escaping character found.");
                            expect('0', "Unexpected unicode escaping character found.");
                            expect('\\', "Unexpected unicode escaping character found.");
                        } else if (this.match("X\\")) {
                            int value = hexDigit() << 4 | hexDigit();
                            append((char) value);
                        } else {
                            // Backslash sequences other than the two hex forms are left to the
                            // base class's escape handling.
                            readEscape();
                        }
                    } else {
                        readEscape();
                    }
                } else {
                    append(v1);
                }
            }
        } while (true);
    }

    @Override
    protected final TokenParser.Token readToken() throws IOException, ParseException {
        // A "--" comment is skipped through the end of its line before the base tokenizer reads
        // the next token.
        if (this.match("--")) {
            this.readUntil('\n');
        }
        TokenParser.Token token = super.readToken();
        // A type-12 token from the base tokenizer is replaced by a new type-22 token, copied over
        // the original so the caller receives type 22.
        if (token.type == 12) {
            TokenParser.Token replacement = this.newToken(22);
            this.finishToken();
            token.copyFrom(replacement);
        }
        return token;
    }

    /*
     * Read a token starting with "/" or ".". A "/" that does not start a comment is pushed back.
     */
    @Override
    protected final void readPrefixed(TokenParser.Token token, char prefix) throws IOException, ParseException {
        // The '/' is consumed first. If '*' follows, characters are skipped until a '*' directly
        // followed by '/' or until end of input, and the next token is returned in place of the
        // comment.
        if (prefix == '/') {
            read();
            int v2 = peek();
            if (v2 == '*') {
                int v;
                int last = 0;
                while ((v = read()) != -1) {
                    if (last == '*' && v == '/') break;
                    last = v;
                }
                //end when read "/*||||||*/"
                token.copyFrom(this.nextToken());
            } else {
                unread(prefix);
            }
        } else if (prefix == '.') {
            // A '.' prefix reads through the next '.' into one type-18 token and cuts the final
            // character, the closing dot, from its text.
            TokenParser.Token dotted;
            read();
            dotted = newToken(18);
            readUntil('.');
            dotted.text = dotted.text.substring(0, dotted.text.length() - 1);
            token.copyFrom(dotted);
        } else {
            super.readPrefixed(token, prefix);
        }
    }

    @Override
    protected final void initCharMap(HashMap<Character, Integer> m) {
        super.initCharMap(m);
        m.put('$', 20);
        m.put('?', 23);
        m.put('*', 19);
        m.put(';', 21);
        m.put('=', 17);
        m.put('>', 24);
        m.put('<', 25);
    }

    @Override
    protected final void initSets(CharSet z1, CharSet z2) {
        super.initSets(z1, z2);
        // Adds '-' and '_' to the second character set that the base class configures.
        z2.addChars("-_");
    }

    /**
     * Gets the current position of the underlying stream.
     */
    public final int unreadTokens() throws IOException {
        return (int) this.stream.getPosition();
    }

    /**
     * Clears all four pushback counters, so no lookahead read before the seek survives it.
     */
    public final void seek(int pos) throws IOException {
        this.stream.seek(pos);
        tokenEnd = tokenStart = charStart = charEnd = 0;
    }

    /**
     * Packs the pushback state into a long: tokenEnd, tokenStart, charEnd and charStart take one
     * byte each in bits 63..32, and the current stream position fills the low 32 bits. It then
     * seeks to pos and empties both pushback ranges by setting each start to its end; pass the
     * returned value to restore to go back.
     */
    public final long mark(int pos) throws IOException {
        long last_pos = ((long) ((tokenEnd & 0xff) << 8 | tokenStart & 0xff)
                << 16 | ((charEnd & 0xff) << 8 | charStart & 0xff)) << 32;
        long actual_pos = this.stream.getPosition();
        last_pos |= actual_pos;
        this.stream.seek(pos);
        tokenStart = tokenEnd;
        charStart = charEnd;
        return last_pos;
    }

    /**
     * Unpacks a value from mark: the low 32 bits are the stream position and the next four bytes
     * are the counters. The counters are stored as bytes, which is why other members mask them
     * with 0xff.
     */
    public final void restore(long value) throws IOException {
        int actual_pos = (int) value;
        value >>= 32;
        long low = value & (long) 0xffff;
        value >>= 16;
        long high = value & (long) 0xffff;
        charStart = (byte) (int) (low & 0xff);
        charEnd = (byte) (int) (low >> 8);
        tokenStart = (byte) (int) (high & 0xff);
        tokenEnd = (byte) (int) (high >> 8);
        this.stream.seek(actual_pos);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int i = tokenEnd - 1;
        while (i >= (tokenStart & 0xff)) {
            sb.append('"');
            sb.append(tokens[i].toString());
            sb.append("\", ");
            --i;
        }
        if ((charEnd & 0xff) > (charStart & 0xff)) {
            sb.append('[');
            i = charEnd - 1;
            while (i >= (charStart & 0xff)) {
                sb.append(pushback[i]);
                --i;
            }
            sb.append(']');
        }
        sb.append(", ");
        sb.append(this.stream.toString());
        return sb.toString();
    }
}
