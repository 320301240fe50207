/*
 * Holds a lexer token's numeric type and a reference to the builder that held its text; getText
 * and the word checks read the builder's current contents each time, and a token without a builder
 * reads as empty text that matches no word.
 */
package com.aspose.threed;

final class Token {
    private int type;
    private StringBuilder text;

    public final int getType() {
        return type;
    }

    /**
     * The literal text of the token
     */
    public final String getText() {
        if (text == null)
            return "";
        return text.toString();
    }

    public Token(int type, StringBuilder text) {
        this.type = type;
        this.text = text;
    }


    @Override
    public final String toString() {
        return getText();
    }

    private boolean containsWord(String item) {
        if (text == null)
            return false;
        return ValueHelpers.contentEquals(text, item);
    }

    public static boolean contains(Token source, String item) {
        return source.containsWord(item);
    }

    public static boolean doesNotContain(Token source, String item) {
        return !source.containsWord(item);
    }

}
