/*
 * Wraps a text label that toString returns. The of method builds a new instance on every call, so
 * equal texts give distinct objects.
 */
package com.aspose.threed;

final class AseTokenType {

    static {
        new AseTokenType("eof");
    }

    private AseTokenType(String text) {
        this.text = text;
    }

    private String text;

    public final String toString() {
        return this.text;
    }

    public static AseTokenType of(String text) {
        return new AseTokenType(text);
    }
}
