/*
 * Expands C-style preprocessor text. preprocess tokenizes the source, treats a type-12 token after
 * a type-14 token as the start of a directive, drops tokens inside inactive conditional blocks and
 * replaces identifiers that name live macros. Macros live in chained MacroTable scopes whose
 * lookups walk to the parent. A function-like macro binds its arguments in a child table and
 * re-runs preprocess on its body. conditionState keeps a low four-bit field plus bit 4 for an
 * inactive block, with enclosing states saved on conditionStack.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

final class MacroPreprocessor extends SymbolTokenizer
{
	/**
	 * items holds parameter names and is null for an object-like macro; undefined marks an entry
	 * that records an #undef.
	 */
	public static final class MacroDefinition
	{
		public String[] items;
		public String value;
		boolean undefined = false;

		public MacroDefinition(String value) {
			this.value = value;
		}
		public MacroDefinition()
		{
			this("");
		}
	}


	public final static class MacroTable
	{
		private HashMap<String, MacroDefinition> table = new HashMap<String, MacroDefinition>();
		private MacroTable parent;

		public MacroTable()
		{
		}

		public MacroTable(MacroTable parent)
		{
			this.parent = parent;
		}

		private void putDefinition(String key, MacroDefinition value)
		{
			table.put(key, value);
		}

		/**
		 * Marks an existing local entry undefined, or inserts an undefined entry so the name reads
		 * as undefined in this scope even if a parent defines it.
		 */
		public final void undefine(String name)
		{
			MacroDefinition[] definition = new MacroDefinition[1];
			// The one-element array is an out parameter that the lookup fills.
			if (FileExtensions.lookup(table, name, definition))
			{
				definition[0].undefined = true;
			}
			else
			{
				definition[0] = new MacroDefinition("");
				table.put(name, definition[0]);
				definition[0].undefined = true;
			}

		}

		/**
		 * Stops at the nearest scope that has the name, so a local undefined entry hides a
		 * parent's definition.
		 */
		public final boolean isDefined(String name)
		{
			MacroTable current = this;
			while (true)
			{
				MacroDefinition[] def = new MacroDefinition[1];
				if (FileExtensions.lookup(current.table, name, def))
				{
					return !def[0].undefined;
				}

				if (current.parent == null)
				{
					return false;
				}
				current = current.parent;
			}
		}

		/**
		 * Unlike isDefined, an entry marked undefined does not stop the search; it goes on to the
		 * parent scope, and true comes only from a live entry.
		 */
		public final boolean find(String name, MacroDefinition[] src)
		{
			MacroTable current = this;
			while (true)
			{
				MacroDefinition[] result = new MacroDefinition[1];
				if (FileExtensions.lookup(current.table, name, result))
				{
					src[0] = result[0];
					if (!src[0].undefined)
					{
						return true;
					}
				}
				else
				{
					src[0] = result[0];
				}

				if (current.parent == null)
				{
					return false;
				}
				current = current.parent;
			}
		}

		/**
		 * An empty parameter array is treated like null, making the macro object-like; any local
		 * entry of that name, undefined or not, is replaced.
		 */
		public final void define(String name, String[] items, String value)
		{
			MacroDefinition def = new MacroDefinition(value);
			if (items != null && items.length > 0)
			{
				def.items = items;
			}
			this.putDefinition(name, def);
		}
	}

	private static char[] LINE_BREAKS = new char[]{'\r', '\n'};
	private MacroTable macros;
	private Stack<Integer> conditionStack;
	private int conditionState;

	/**
	 * The table created in the try block is replaced by the caller's table at the end; a
	 * conditionState of 0 means the top level is active.
	 */
	private MacroPreprocessor(MacroTable macros)
	{
		super("", false);
		try
		{
			this.macros = new MacroTable();
			this.conditionStack = new Stack<Integer>();
			this.conditionState = 0;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		this.macros = macros;
	}

	public static String preprocess(MacroTable macros, String source) throws IOException, ParseException
	{
		MacroPreprocessor tk = new MacroPreprocessor(macros);
		tk.parseAt(source, 0);
		StringBuilder output = new StringBuilder();
		// Starting at 14 lets a directive on the very first line be recognised.
		int lastToken = 14;
		TokenParser.Token token;
		while ((token = tk.peekToken()).type != 0)
		{
			if (token.type == 12 && lastToken == 14)
			{
				tk.skipSpace(false);
				TokenParser.Token directiveToken = tk.expect(15);
				String directive = tk.getTokenText(directiveToken, 0);
				tk.skipSpace(false);
				if ("define".equals(directive))
				{
					MacroTable active = tk.macros;
					// Inside an inactive block the definition is still parsed to consume the line,
					// but into a throwaway table, and the active table is restored afterwards.
					if ((tk.conditionState & (1 << 4)) != 0)
					{
						tk.macros = new MacroTable();
					}
					tk.unreadTokens();
					tk.macros = active;
				}
				else if ("ifdef".equals(directive))
				{
					tk.handleIfdef(false);
				}
				else if ("ifndef".equals(directive))
				{
					tk.handleIfdef(true);
				}
				else if ("endif".equals(directive))
				{
					// Accepts low fields 1, 2 or 3, then restores the state that was saved by the
					// matching #ifdef or #ifndef.
					if ((tk.conditionState & 0xf) != 3 && (tk.conditionState & 0xf) != 1 && (tk.conditionState & 0xf) != 2)
					{
						throw new RuntimeException("#endif must have a matched #ifdef/#ifndef or #else");
					}
					tk.conditionState = tk.conditionStack.pop();
					tk.expectEol();
				}
				else if ("else".equals(directive))
				{
					// #else needs a low field of 1 or 3.
					if ((tk.conditionState & 0xf) != 3 && (tk.conditionState & 0xf) != 1)
					{
						throw new RuntimeException("#else must have a matched #ifdef/#ifndef");
					}
					// Flips only the inactive bit, unless the enclosing block is inactive, and keeps the
					// low four bits.
					if ((tk.conditionStack.peek() & (1 << 4)) == 0)
					{
						tk.conditionState = tk.conditionState ^ (1 << 4);
					}
					tk.expectEol();
				}
				else if ("undef".equals(directive))
				{
					tk.skipSpace(false);
					TokenParser.Token nameToken = tk.expect(15);
					String name = tk.getTokenText(nameToken, 0);
					tk.expectEol();
					// #undef inside an inactive block is parsed but has no effect.
					if ((tk.conditionState & (1 << 4)) == 0)
					{
						tk.macros.undefine(name);
					}
				}
				else
				{
					throw new RuntimeException(String.format("Unsupported preprocessor directive '%s'", directive));
				}
				continue;
			}
			// Bit 4 marks an inactive conditional block
			if (((tk.conditionState & (1 << 4)) != 0))
			{
				continue;
			}
			// Tokens in inactive blocks never reach here, so they do not update lastToken.
			lastToken = token.type;
			token.text.length();
			if (token.type == 15)
			{
				String tokenVal = tk.getTokenText(token, 0);
				MacroDefinition[] def = new MacroDefinition[1];
				// find returns true only for a live definition, so an undefined name is copied
				// through as text.
				if (tk.macros.find(tokenVal, def))
				{
					tk.expandMacro(output, def[0]);
					continue;
				}
			}
			output.append(token.text);
		}

		return output.toString();
	}

	/** Blanks, line ends and every other character come back as tokens, so the text passes through. */
	@Override
	protected final boolean keepsText()
	{
		return true;
	}

	/** A "//" comment is dropped; the line break after it stays. */
	@Override
	protected final void handleEndOfLine(TokenParser.Token token, char currentChar) throws IOException
	{
		skipToEndOfLine();
		token.type = 16;
	}

	/**
	 * An object-like macro appends its body as is. A function-like one reads a parenthesised,
	 * comma-separated argument list, binds each parameter to its argument text in a child scope of
	 * the current table, and preprocesses the body with that scope, so nested macros inside it
	 * expand as well.
	 */
	private void expandMacro(StringBuilder output, MacroDefinition macro) throws IOException, ParseException
	{
		if (macro.items == null)
		{
			output.append(macro.value);
			return;
		}
		String[] items = new String[macro.items.length];
		expect(5);
		skipSpace(false);
		int idx = 0;
		while (!accept(6))
		{
			skipSpace(false);
			if (idx > 0)
			{
				expect(8);
				skipSpace(false);
			}
			// Each argument is the raw text up to the next comma or closing parenthesis.
			items[idx] = readUntil(',', ')');
			idx++;
		}

		MacroTable t = new MacroTable(this.macros);
		for (int i = 0; i < items.length; i++)
		{
			String key = macro.items[i];
			String val = items[i];
			t.define(key, null, val);
		}
		output.append(MacroPreprocessor.preprocess(t, macro.value));
	}

	/**
	 * Saves the current state, then opens a block with low field 1. The block is inactive if the
	 * test fails or the enclosing block is already inactive, so with an outer inactive state a
	 * true inner test still gives 1 | 16 = 17.
	 */
	private void handleIfdef(boolean negate) throws IOException, ParseException
	{
		skipSpace(false);
		TokenParser.Token token = this.expect(15);
		String name = this.getTokenText(token, 0);
		int enclosing = this.conditionState;
		this.conditionStack.push(this.conditionState);
		this.conditionState = 1;
		boolean isDefined = this.macros.isDefined(name);
		if (negate)
		{
			isDefined = !isDefined;
		}

		if (!isDefined || (enclosing & (1 << 4)) != 0)
		{
			this.conditionState |= 1 << 4;
		}
		this.expectEol();
	}

	/**
	 * Parses the rest of a #define line: the name, then either a parameter list of identifiers
	 * followed by a trimmed body, or a plain body.
	 */
	private void unreadTokens() throws IOException, ParseException
	{
		TokenParser.Token nameToken = this.expect(15);
		String name = this.getTokenText(nameToken, 0);
		this.consumeInto(buffer);
		this.skipSpace(false);
		// Holds the text consumed right after the name, used below to tell a bare name from one
		// with a body.
		String cachedContent = buffer.toString();
		if (this.accept(5))
		{
			this.skipSpace(false);
			ArrayList<String> ids = new ArrayList<String>();
			while (!this.accept(6))
			{
				this.skipWhitespace();
				if (!ids.isEmpty())
				{
					this.expect(8);
					this.skipWhitespace();
				}
				TokenParser.Token idToken = this.expect(15);
				String id = this.getTokenText(idToken, 0);
				this.skipSpace(false);
				ids.add(id);
			}

			this.skipSpace(false);
			String value = this.readLine().trim();
			this.macros.define(name, ids.<String>toArray(new String[ids.size()]), value);
			this.expectEol();
		}
		else
		{
			int eolPos = -1;
			// A line break right after the name means a bare #define, recorded with an empty body
			// and no further reading.
			if ((eolPos = ValueHelpers.indexOfAny(cachedContent, MacroPreprocessor.LINE_BREAKS)) != -1)
			{
				this.macros.define(name, null, "");
			}
			else
			{
				String value = this.readLine().trim();
				this.macros.define(name, null, value);
				this.expectEol();
			}

		}
	}
}
