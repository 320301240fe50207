package com.aspose.threed;

import java.io.Reader;
import java.util.HashMap;

/**
 * Class to perform tokenization of input data for Symbol parsing.
 */
class SymbolTokenizer extends TokenParser {

    /**
     * Initializes a new instance of the Tokenizer class.
     *
     * @param input The input.
     * @param makeCopy The make copy.
     */
    public SymbolTokenizer(String input, boolean makeCopy) {
        super(input, false);
    }

    /**
     * Initializes a new instance of the Tokenizer class.
     *
     * @param input The input.
     * @param makeCopy The make copy.
     */
    public SymbolTokenizer(Reader input, boolean makeCopy) {
        super(input, true);
    }

    /**
     * Initializes a new instance of the Tokenizer class.
     *
     * @param makeCopy When true the copy of the input data will be made to avoid modifying the original instance of
     * it.
     */
    public SymbolTokenizer(boolean makeCopy) {
        super(makeCopy);
    }

    /**
     * Initializes a new instance of the Tokenizer class.
     */
    public SymbolTokenizer() {
        super(true);
    }

    /**
     * Configuration method.
     *
     * @param struct integer structure
     */
    @Override
    protected final void configure(TokenTypeIds struct) {
        struct.valueA = 0;

        struct.valueB = 14;

        struct.setAll(13);

        struct.valueF = 7;

        struct.valueG = 15;
    }

    /**
     * Init char map.
     *
     * @param map character map
     */
    @Override
    protected void initCharMap(HashMap<Character, Integer> map) {
        // Bracket codes come in open/close pairs: braces 1-2, brackets 3-4, parentheses 5-6.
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

}
