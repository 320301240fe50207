package com.aspose.threed;

final class Token2 {

    static {
        new Token2("eof");
    }

    private Token2(String text) {
        this.text = text;
    }

    private String text;

    public final String toString() {
        return this.text;
    }

    public static Token2 of(String text) {
        return new Token2(text);
    }
}
