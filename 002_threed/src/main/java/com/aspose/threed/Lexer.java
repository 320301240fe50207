/*
 * Splits .ma text into tokens: nextToken first returns tokens handed back through pushToken, then
 * skips whitespace and '//' line comments and classifies the next character. Names, '-' tokens,
 * numbers and quoted strings are read into the one shared buffer; punctuation gives tokens without
 * text, and any other character raises ImportException. Because every text token refers to that
 * buffer, a caller should take a token's text before asking for the next one.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Stack;

/**
 * Lexer of .ma file
 */
final class Lexer extends TextReaderBase {
    //Save the parsed value
    private StringBuilder buffer;
    /**
     * A stack, so the token pushed last is returned first.
     */
    private Stack<Token> pushedTokens;

    public Lexer(Stream stream, Charset encoding) throws IOException {
        super(stream);
        buffer = new StringBuilder();
        pushedTokens = new Stack<Token>();
    }

    public final void pushToken(Token token) {
        pushedTokens.push(token);
    }

    /**
     * Returns the next token, taking pushed back tokens first.
     * The text of returned tokens shares the lexer's buffer.
     */
    public final Token nextToken() throws IOException {
        // The loop only repeats after a skipped comment; every other branch returns or throws.
        while (true) {
            if (!pushedTokens.isEmpty()) {
                return pushedTokens.pop();
            }
            skipWhitespace();
            char val = peek();
            switch (val) {
                case '/': {
                    //we need check whether is a comment
                    read();
                    char val2 = peek();
                    if (val2 == '/') {
                        read();
                        // With output set to null, the comment text up to the newline is not
                        // gathered into buffer.
                        setOutput((StringBuilder) null);
                        readUntil('\n');
                        continue;
                    } else {
                        throw new ImportException(ErrorMessages.getString6());
                    }
                }
                case '-': {
                    read();
                    char p = peek();
                    // The '-' is pushed back first so the following reads start at it: before a
                    // letter it begins a type 1 name, before a digit a type 3 number; anything
                    // else is rejected.
                    if (Character.isLetter(p)) {
                        {
                            unread(val);
                            setOutput(buffer);
                            // readName stops at any character other than ':', '_', letters and
                            // digits, so the sign is taken here first.
                            appendNext();
                            readName();
                            return new Token(1, buffer);

                        }
                    } else if (Character.isDigit(p)) {
                        {
                            unread(val);
                            setOutput(buffer);
                            readNumber();
                            return new Token(3, buffer);

                        }
                    } else {
                        {
                            throw new ImportException("Unexpected token");
                        }
                    }
                }
                case ';': {
                    read();
                    return new Token(4, null);
                }
                case '{': {
                    read();
                    return new Token(8, null);
                }
                case '}': {
                    read();
                    return new Token(9, null);
                }
                case '+': {
                    read();
                    return new Token(5, buffer);
                }
                case '(': {
                    read();
                    return new Token(6, null);
                }
                case ')': {
                    read();
                    return new Token(7, null);
                }
                case ',': {
                    read();
                    return new Token(10, null);
                }
                case '"':
                    setOutput(buffer);
                    readQuoted();
                    return new Token(2, buffer);
                // A peeked (char) -1, which is U+FFFF, yields a type -1 token with no text.
                case (char) (-1):
                    return new Token(-1, null);

                default: {
                    // Digits start a type 3 number and letters or ':' a type 0 name, so a name
                    // cannot begin with '_' or a digit.
                    if (Character.isDigit(val)) {
                        setOutput(buffer);
                        readNumber();
                        return new Token(3, buffer);
                    } else if (Character.isLetter(val) || val == ':') {
                        setOutput(buffer);
                        readName();
                        return new Token(0, buffer);
                    }
                    throw new ImportException(ErrorMessages.getString6());
                }
            }
        }
    }

    /**
     * Appends the following name characters to the current token
     *
     * @throws IOException
     */
    private void readName() throws IOException {
        // Consumes characters until one is not ':', '_', a letter or a digit, pushing that one
        // back; for "pCube1.t" it appends pCube1 and leaves '.' to be read next.
        int temp;
        while ((temp = read()) != -1) {
            char cb = (char) temp;
            if (cb == ':' || cb == '_' || Character.isLetterOrDigit(cb)) {
                append(cb);
            } else {
                unread(cb);
                break;
            }

        }
    }
}
