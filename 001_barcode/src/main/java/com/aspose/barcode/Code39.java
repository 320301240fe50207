package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;

/**
 * Code 39 extended: every ASCII character is written as one or two Code 39 characters (full ASCII
 * pairs such as "+A" for 'a' or "$M" for carriage return) and the result is drawn as Code 39.
 */
final class Code39 extends Code39Barcode {

    public Code39(String text, Font font, Color foreground, boolean showText, int narrowBarWidth, int barHeight, boolean checksum, int wideBarWidth) {
        super(text, font, foreground, showText, narrowBarWidth, barHeight, checksum, wideBarWidth);
    }

    public void encode() {
        if ((this.encoder == null)) {
            StringBuilder mapped = new StringBuilder();
            for (int i = 0; (i < this.text.length()); ++i) {
                mapped.append(toFullAscii(this.text.charAt(i)));
            }
            this.text = mapped.toString();
        }
        super.encode();
    }

    /**
     * Digits, capitals, space, '-' and '.' stand for themselves; every other ASCII character
     * becomes a shift character ('$', '%', '/' or '+') and a capital.
     */
    static String toFullAscii(char ch) {
        if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || ch == ' ' || ch == '-' || ch == '.') {
            return String.valueOf(ch);
        } else if (ch == 0) {
            return "%U";
        } else if (ch <= 26) {
            return "$" + (char) ('A' + ch - 1);
        } else if (ch <= 31) {
            return "%" + (char) ('A' + ch - 27);
        } else if (ch <= ':') {
            return "/" + (char) ('A' + ch - '!');
        } else if (ch <= '?') {
            return "%" + (char) ('F' + ch - ';');
        } else if (ch == '@') {
            return "%V";
        } else if (ch <= '_') {
            return "%" + (char) ('K' + ch - '[');
        } else if (ch == '`') {
            return "%W";
        } else if (ch <= 'z') {
            return "+" + (char) (ch - 32);
        } else if (ch <= 127) {
            return "%" + (char) ('P' + ch - '{');
        }
        throw new IllegalArgumentException("Character " + (int) ch + " is not ASCII");
    }
}
