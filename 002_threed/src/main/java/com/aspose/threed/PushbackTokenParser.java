/*
 * Adds a stack of pushed-back tokens to a tokenizer so a parser can look ahead. tryMatch returns a
 * token that does not match to the stack, and every typed read takes tokens from the stack before
 * the tokenizer. setTokenizer must be called before the first read.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.Stack;

import com.aspose.threed.TokenParser.Token;

/**
 * Reads tokens from a tokenizer, with support for pushing tokens back.
 */
class PushbackTokenParser {
	private SymbolTokenizer tokenizer;
	private Stack<Token> pushback;

	/**
	 * Pushed-back tokens come out newest first.
	 */
	private TokenParser.Token nextToken() throws IOException, ParseException {
		if (!pushback.isEmpty()) {
			return pushback.pop();
		}
		return tokenizer.readToken();
	}

	public final void setTokenizer(SymbolTokenizer value) {
		this.tokenizer = value;
	}

	protected static void throwUnexpectedToken() throws ParseException {
		throw new ParseException("Unexpected token found");
	}

	protected final String readString() throws IOException, ParseException {
		String v = this.expectToken(7).toString();
		// Drops the first and last characters. For example, a five-character token gives the three
		// characters inside it.
		return v.substring(1, 1 + (v.length() - 2));
	}

	protected final int readInt() throws IOException, ParseException {
		String v = this.expectToken(13).toString();
		// readInt, readFloat and readDouble all expect token type 13, so the same numeric token
		// can be read as any of them.
		return ValueHelpers.parseInt(v, 0);
	}

	protected final float readFloat() throws IOException, ParseException {
		String v = this.expectToken(13).toString();
		return ValueHelpers.parseFloat(v, 0.0F);
	}

	protected final double readDouble() throws IOException, ParseException {
		String v = this.expectToken(13).toString();
		return ValueHelpers.parseDouble(v);
	}

	protected final String readIdentifier() throws IOException,
			ParseException {
		return this.expectToken(15).toString();
	}

	protected final boolean tryMatch(int token_type) throws IOException,
			ParseException {
		Token t = this.nextToken();
		if (t.type == token_type) {
			return true;
		} else {
			// A token that does not match is kept for the next read, while a matching one is
			// consumed.
			this.pushback.push(Struct.byVal(t));
			return false;
		}
	}

	protected final Token expectToken(int token_type) throws IOException,
			ParseException {
		Token t = this.nextToken();
		if (t.type != token_type) {
			// The offending token is not pushed back, so it stays consumed after the exception.
			throw new ParseException(String.format(
					"Unexpected token %s",
					tokenizer.getTokenText(t, 0)));
		}
		return t;
	}

	public PushbackTokenParser() {
		pushback = new Stack();
	}
}
