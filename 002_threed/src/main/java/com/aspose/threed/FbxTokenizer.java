/*
 * Splits FBX ASCII text into tokens, one for each call to nextToken. Whitespace and lines that
 * start with ';' are skipped first. The next character then selects a punctuation token, a number,
 * a quoted string with &name; entities decoded, or an identifier. Lookahead uses a small stack of
 * pushed-back characters: peekChar reads from the source and pushes the character back, and
 * readChar pops that stack before it reads further. The line counter advances only while
 * whitespace and comments are skipped. In lenient mode an unexpected character makes nextToken
 * return false; otherwise it throws.
 */
package com.aspose.threed;

import java.io.IOException;

final class FbxTokenizer {
    private boolean lenient;
    private Utf8TextReader source;
    /**
     * A LIFO stack of lookahead characters. pushBack does not check its size, so at most ten
     * characters may be pending at once.
     */
    private final int[] pushedChars = new int[10];
    private final long[] pushedValues = new long[10];
    private int pushedCount = 0;
    /**
     * Reused text buffer.
     */
    private StringBuilder tokenBuilder = new StringBuilder();
    private long position;
    /**
     * Holds the name of one &name; entity inside a string, ten bytes at most.
     */
    private byte[] entityBuffer = new byte[10];

    public final int getLine() {
        return line;
    }

    private int line;

    /**
     * Get whether we reached the end of file
     */
    public final boolean atEnd() throws IOException {
        // eat white space first so a trailing newline does not defeat EOF detection
        skipWhitespace();
        // EOF is never pushed back, so at end of input each peek calls the source again and sees
        // -1 again.
        return peekChar() == -1;
    }

    private int readChar() throws IOException {
        // The character pushed last comes out first.
        if (pushedCount > 0) {
            pushedCount--;
            this.position = 0L;
            return this.pushedChars[pushedCount];
        }
        int c = this.source.read();
        position = 0L;
        return c;
    }

    private int peekChar() throws IOException {
        if (pushedCount > 0) {
            return this.pushedChars[pushedCount - 1];
        }
        int c = this.source.read();
        // Pushing back the character just read makes the next readChar return it, so peeking
        // consumes nothing.
        this.pushBack(c, 0L);
        return c;
    }

    void pushBack(int value, long position) {
        // do not push back EOF
        if(value!=-1) {
            this.pushedChars[pushedCount] = value;
            this.pushedValues[pushedCount] = position;
            pushedCount++;
        }
    }

    private static boolean isWhitespace(int c) {
        return c == 0x9 || c == 0x20 || c == 0xD || c == 0xA;
    }

    private void skipWhitespace() throws IOException {
        int c;
        while (true) {
            // The loop alternates blank runs and comment lines until neither is next, so blanks, a
            // comment and more blanks are all skipped in one call.
            c = this.peekChar();
            if (isWhitespace(c)) {
                skipBlanks();
            } else if (c == ';') {
                skipComment();
            } else {
                break;
            }
        }
    }

    private void skipBlanks() throws IOException {
        int c;
        // Consumes whitespace up to the first other character, which is pushed back for the
        // caller. A LF also advances the line count.
        while ((c = this.readChar()) != -1) {
            if (isWhitespace(c)) {
                if (c == 0xA) {
                    line++;
                }
            } else {
                this.pushBack(c, 0L);
                break;
            }
        }
    }

    /**
     * Each pass expects a ';' and consumes through the following LF. The first character that is
     * not ';' ends the loop and is pushed back, and skipWhitespace then handles any blanks between
     * comment lines.
     */
    private void skipComment() throws IOException {
        int c;
        while(true) {
            c = this.readChar();
            if (c == ';') {
                while ((c = this.readChar()) != -1) {
                    if (c == 0xA) {
                        line++;
                        break;
                    }
                }
            } else {
                // Reached the end of the comment block
                break;
            }
        }
        this.pushBack(c, 0L);
    }

    private static boolean isLetter(int c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    private void readDigits(StringBuilder builder) throws IOException {
        int c;
        // The first non-digit is pushed back, so it starts the next token.
        while ((c = this.readChar()) != -1 && isDigit(c)) {
            builder.append((char) c);
        }
        this.pushBack(c, 0L);
    }

    /**
     * Appends the marker, an optional sign and then any digits. It returns true whenever the
     * marker is present, even if no digits follow, so "1e" becomes a FLOAT with text "1e".
     */
    private boolean readExponent(StringBuilder builder) throws IOException {
        int c = this.peekChar();
        if (c==(int)'e' || c==(int)'E') {
            builder.append((char)c);
            this.readChar();
            // Check for a sign
            int reg = this.readChar();
            if (reg == '+' || reg == '-') {
                // swallow the sign and continue parsing
                builder.append((char) reg);
            } else {
                pushBack(reg, 0L);
            }

            this.readDigits(builder);
            return true;
        }
        return false;
    }

    /**
     * Worked examples: "42" gives INTEGER "42", "1e5" gives FLOAT "1e5", and "-1.5e+3" gives FLOAT
     * "-1.5e+3". Any number with a decimal point is FLOAT, and ".5" gives ".5" because readDigits
     * may read nothing before the point.
     */
    private boolean readNumber(FbxToken token) throws IOException {
        tokenBuilder.setLength(0);

        int reg = this.readChar();
        if (reg == '+' || reg == '-') {
            // swallow the sign and continue parsing
            tokenBuilder.append((char) reg);
        } else {
            this.pushBack(reg, 0L);
        }
        readDigits(this.tokenBuilder);
        // OK so this is where we found out whether this is a float or not.
        if ((reg = this.peekChar()) == (int) '.') {
            this.readChar();
            tokenBuilder.append('.');
            // weed out the stupid floats (1.#INF, -1.#INF, -1.#NAN etc..)
            if (this.peekChar() == '#') {
                this.tokenBuilder.append('0');
                // absorb all of the INF/NAN tokens
                this.readChar();
                while (Character.isLetter((char) this.peekChar())) {
                    this.readChar();
                }
            } else {
                this.readDigits(this.tokenBuilder);
                this.readExponent(tokenBuilder);
            }
            return token.set(tokenBuilder, FbxTokenType.FLOAT);
        }
        boolean isFloat = readExponent(tokenBuilder);
        return token.set(tokenBuilder, (isFloat) ? FbxTokenType.FLOAT : FbxTokenType.INTEGER);
    }

    /**
     * Skips whitespace and comments, then reads one token into token. It returns false at end of
     * input and, in lenient mode, on an unexpected character. At EOF the token is still filled in
     * with type EOF, so callers can loop while this returns true.
     */
    public final boolean nextToken(FbxToken token) throws IOException {
        this.skipWhitespace();
        int c = this.readChar();
        tokenBuilder.setLength(0);
        switch (c) {
            case ':':
                tokenBuilder.append((char) c);
                return token.set(tokenBuilder, FbxTokenType.COLON);
            case ',':
                tokenBuilder.append((char) c);
                return token.set(tokenBuilder, FbxTokenType.COMMA);
            case '{':
                tokenBuilder.append((char) c);
                return token.set(tokenBuilder, FbxTokenType.BRACKET_START);
            case '*':
                tokenBuilder.append((char) c);
                return token.set(tokenBuilder, FbxTokenType.ASTERISK);
            case '}':
                tokenBuilder.append((char) c);
                return token.set(tokenBuilder, FbxTokenType.BRACKET_END);
            case '-':
            // A leading '.' or '-' also starts a number. The character is pushed back so
            // readNumber can read the sign or the point itself.
            case '.':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                // Push the char back on to the stream, we are going to handle reading the number
                this.pushBack(c, 0L);
                return readNumber(token);
            case '"':
                // Swallow the quote since we don't want it in the token text
                tokenBuilder.setLength(0);
                int val;
                // The string runs to the closing quote or to EOF, so unterminated text is still
                // returned as a STRING.
                while (!((val = this.readChar()) == -1) && val != (int) '\"') {
                    // Entities are decoded as follows: &cr; gives CR, &lf; gives LF, &quot; gives
                    // '"', and any other name gives a space. A '"' that ends the name is pushed
                    // back so the outer loop closes the string at that point.
                    if (val == (int) '&') {
                        int entityIndex = 0;
                        while (true) {
                            // A name longer than ten characters stops here, and its remaining
                            // characters stay in the string as plain text.
                            if (entityIndex >= this.entityBuffer.length) break;
                            val = this.readChar();
                            if (val == (int) '\"') {
                                this.pushBack(val, -1);
                                break;
                            }
                            if (val == (int) ';') {
                                break;
                            }
                            this.entityBuffer[entityIndex] = (byte) val;
                            entityIndex++;
                        }
                        if (entityIndex >= 2 && 0 == ValueHelpers.compareBytes(this.entityBuffer, "cr", Math.min(2, entityIndex))) {
                            val = 0xd;
                        } else if (entityIndex >= 2 && 0 == ValueHelpers.compareBytes(this.entityBuffer, "lf", Math.min(2, entityIndex))) {
                            val = 0xa;
                        } else if (entityIndex >= 4 && 0 == ValueHelpers.compareBytes(this.entityBuffer, "quot", Math.min(4, entityIndex))) {
                            val = (int) '"';
                        } else {
                            // Otherwise, we will just output a space
                            val = (int) ' ';
                        }
                    }
                    this.tokenBuilder.append((char) val);
                }
                return token.set(tokenBuilder, FbxTokenType.STRING);
            case -1:
                tokenBuilder.append("end of file");
                token.type = FbxTokenType.EOF;
                token.set(tokenBuilder, FbxTokenType.EOF);
                return false;
            default:
                // An identifier is a letter followed by letters, digits, '_' or '-'. For example
                // "FBXVersion:" gives "FBXVersion", and the ':' is pushed back for the next call.
                if (isLetter(c)) {
                    pushBack(c, 0L);
                    // Push it back, then go! Basically just absorb the characters until you get something you don't need
                    while (!((c = this.readChar()) == -1) && (isLetter(c) || isDigit(c) || c == '_' || c == '-')) {
                        tokenBuilder.append((char) c);
                    }
                    // Push the last character back on the stream
                    this.pushBack(c, 0L);

                    return token.set(tokenBuilder, FbxTokenType.IDENTIFIER);
                } else if (isDigit(c) || c == '-') {
                    // Push it back, then go! Basically just absorb the characters until you get something you don't need
                    pushBack(c, 0L);
                    return readNumber(token);
                }
                // Lenient callers, such as format detection, get false instead of an exception.
                if (this.lenient)
                    return false;
                throw new IllegalStateException(String.format("Unexpected %c in line %d column %d", (char) c, line, position));
        }
    }

    public FbxTokenizer(Utf8TextReader reader, boolean lenient) {
        this.source = reader;
        this.lenient = lenient;
    }

    /**
     * Consumes characters up to and including the next LF, or to EOF. Pending pushed-back
     * characters are consumed first, and the line counter is not advanced.
     */
    final void skipLine(char delimiter) throws IOException {
        int c;
        while ((c = this.readChar()) != -1 && c != 0xa) {
        }
    }
}
