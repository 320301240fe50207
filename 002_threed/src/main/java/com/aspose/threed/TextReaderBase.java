package com.aspose.threed;

import java.io.IOException;
import java.io.Reader;

/**
 * Base of hand-written text lexers: reads characters one at a time with any number of characters
 * pushed back, and collects the current token's text in a buffer given by beginToken.
 */
class TextReaderBase {
    private final Reader reader;
    /** Pushed-back characters; the last one is read first. */
    private final StringBuilder pending = new StringBuilder();
    private StringBuilder token;

    protected TextReaderBase(Reader reader) {
        this.reader = reader;
    }

    /** Reads the stream as UTF-8 text. */
    protected TextReaderBase(com.aspose.threed.utils.Stream stream) {
        this(new java.io.BufferedReader(new java.io.InputStreamReader(stream.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)));
    }

    protected final int read() throws IOException {
        return readChar();
    }

    /** The next character without consuming it; (char) -1 at the end of input. */
    protected final char peek() throws IOException {
        int c = readChar();
        unread(c);
        return (char) c;
    }

    /** Like beginToken; a null buffer makes the following characters go nowhere. */
    protected final void setOutput(StringBuilder buffer) {
        if (buffer != null)
            beginToken(buffer);
        else
            token = null;
    }

    /** Moves the next character to the token. */
    protected final void appendNext() throws IOException {
        append(readChar());
    }

    /** Reads up to and including end (or the end of input); the characters before it go to the token, if any. */
    protected final void readUntil(char end) throws IOException {
        int c;
        while ((c = readChar()) != -1 && c != end)
            if (token != null)
                append(c);
    }

    /** Reads a quoted string starting at its opening quote; a backslash takes the next character as it is. */
    protected final void readQuoted() throws IOException {
        int quote = readChar();
        int c;
        while ((c = readChar()) != -1 && c != quote)
            append(c == '\\' ? readChar() : c);
    }

    /** The next character, or -1 at the end of input. */
    protected final int readChar() throws IOException {
        int n = pending.length();
        if (n > 0) {
            char c = pending.charAt(n - 1);
            pending.setLength(n - 1);
            return c;
        }
        return reader.read();
    }

    /** Makes c the next character read again; -1 is ignored. */
    protected final void unread(int c) {
        if (c != -1)
            pending.append((char) c);
    }

    /** Makes text the next characters read again. */
    public final void pushBack(String text) {
        for (int i = text.length() - 1; i >= 0; i--)
            pending.append(text.charAt(i));
    }

    protected final boolean isEof() throws IOException {
        int c = readChar();
        unread(c);
        return c == -1;
    }

    protected final void skipWhitespace() throws IOException {
        int c;
        while ((c = readChar()) != -1 && Character.isWhitespace(c)) {
        }
        unread(c);
    }

    /** Skips whitespace, then consumes text if it comes next; otherwise nothing after the whitespace is consumed. */
    public final boolean skipIf(String text) throws IOException {
        skipWhitespace();
        for (int i = 0; i < text.length(); i++) {
            int c = readChar();
            if (c != text.charAt(i)) {
                unread(c);
                pushBack(text.substring(0, i));
                return false;
            }
        }
        return true;
    }

    /** Empties buffer and makes it receive the text of the token being read. */
    protected final void beginToken(StringBuilder buffer) {
        buffer.setLength(0);
        this.token = buffer;
    }

    protected final void append(int c) {
        token.append((char) c);
    }

    /** Empties buffer and reads the rest of the line into it; the line break is consumed, not kept. */
    protected final void readLine(StringBuilder buffer) throws IOException {
        buffer.setLength(0);
        int c;
        while ((c = readChar()) != -1 && c != '\n')
            if (c != '\r')
                buffer.append((char) c);
    }

    /** Reads into the token up to the end text, which is consumed but not kept, or to the end of input. */
    protected final void readUntil(String end) throws IOException {
        int start = token.length();
        int c;
        while ((c = readChar()) != -1) {
            append(c);
            int at = token.length() - end.length();
            if (at >= start && token.indexOf(end, at) == at) {
                token.setLength(at);
                return;
            }
        }
    }

    /** Reads up to the closing quote, which is consumed; the text between the quotes goes to the token. */
    protected final void readQuoted(char quote) throws IOException {
        int c;
        while ((c = readChar()) != -1 && c != quote)
            append(c);
    }

    /** Reads an optional sign, digits with an optional fraction, and an optional signed exponent. */
    protected final void readNumber() throws IOException {
        int c = readChar();
        if (c == '-' || c == '+') {
            append(c);
            c = readChar();
        }
        boolean exponent = false;
        while (c != -1) {
            if (Character.isDigit(c) || c == '.') {
                append(c);
            } else if ((c == 'e' || c == 'E') && !exponent) {
                exponent = true;
                append(c);
                c = readChar();
                if (c != '-' && c != '+')
                    continue;
                append(c);
            } else {
                break;
            }
            c = readChar();
        }
        unread(c);
    }
}
