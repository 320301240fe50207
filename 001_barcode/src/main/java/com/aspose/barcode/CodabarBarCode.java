/*
 * Converts the barcode text into Codabar bar and space modules in a ModuleBuffer. encode wraps the
 * text in the configured start and stop characters, maps each character to a row of the pattern
 * table through getCodeIndex, and appends that row to the buffer. The buffer held in encoder
 * doubles as a cache: once built, later encode calls do nothing. Any character outside the Codabar
 * set discards the buffer instead of throwing.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;

/**
 * Codabar encoder: encodes the text into the module buffer.
 */
final class CodabarBarCode extends TextBarCode {
    // start and stop characters, 'A' and 'B' by default
    private int startChar = 65;
    private int stopChar = 66;

    /**
     * One row of module widths per symbol, indexed by getCodeIndex: rows 0-9 are the digits, 10-15
     * the punctuation in the order shown, and 16-19 the letters A-D. The values 1 and 5 are the
     * same codes that Interleaved2of5BarCode writes for a narrow bar and a narrow space. Rows
     * differ in length, so symbols take different numbers of modules.
     */
    private static byte[][] patterns = { { 1, 5, 1, 5, 1, 5, 5, 1, 1, 5 }, // 0
            { 1, 5, 1, 5, 1, 1, 5, 5, 1, 5 }, // 1
            { 1, 5, 1, 5, 5, 1, 5, 1, 1, 5 }, // 2
            { 1, 1, 5, 5, 1, 5, 1, 5, 1, 5 }, // 3
            { 1, 5, 1, 1, 5, 1, 5, 5, 1, 5 }, // 4
            { 1, 1, 5, 1, 5, 1, 5, 5, 1, 5 }, // 5
            { 1, 5, 5, 1, 5, 1, 5, 1, 1, 5 }, // 6
            { 1, 5, 5, 1, 5, 1, 1, 5, 1, 5 }, // 7
            { 1, 5, 5, 1, 1, 5, 1, 5, 1, 5 }, // 8
            { 1, 1, 5, 1, 5, 5, 1, 5, 1, 5 }, // 9
            { 1, 5, 1, 5, 5, 1, 1, 5, 1, 5 }, // -
            { 1, 5, 1, 1, 5, 5, 1, 5, 1, 5 }, // $
            { 1, 1, 5, 1, 5, 1, 1, 5, 1, 1, 5 }, // :
            { 1, 1, 5, 1, 1, 5, 1, 5, 1, 1, 5 }, // /
            { 1, 1, 5, 1, 1, 5, 1, 1, 5, 1, 5 }, // .
            { 1, 5, 1, 1, 5, 5, 1, 1, 5, 5, 1, 1, 5 }, // +
            { 1, 5, 1, 1, 5, 5, 1, 5, 5, 1, 5 }, // A
            { 1, 5, 5, 1, 5, 5, 1, 5, 1, 1, 5 }, // B
            { 1, 5, 1, 5, 5, 1, 5, 5, 1, 1, 5 }, // C
            { 1, 5, 1, 5, 5, 1, 1, 5, 5, 1, 5 }  // D
    };

    public CodabarBarCode(String tCode, Font tFont, Color tForegroundColor,
            boolean displayBarCodeText, int codeLocation, int align,
            boolean showChecksum, int startChar, int stopChar) {
        super(tCode, tFont, tForegroundColor, displayBarCodeText,
                codeLocation, align, showChecksum);

        // The constructor always replaces the 'A' and 'B' defaults with the caller's values.
        this.startChar = startChar;
        this.stopChar = stopChar;
    }

    /**
     * Encode the text into the module buffer
     * 
     */
    public final void encode() {
        // A buffer that already exists means the text was encoded before, so this returns early
        // and the start and stop characters are not added to the text again.
        if (encoder != null) {
            return;
        }

        encoder = new ModuleBuffer();

        // The start and stop characters become part of the text itself, so they are looked up in
        // the table like any other character.
        this.text = (new StringBuffer()).append((char) startChar).append(this.text)
                .append((char) stopChar).toString();

        try {
            for (int i = 0; i < this.text.length(); ++i) {
                encoder.addModules(patterns[getCodeIndex(this.text.charAt(i))]);
            }
        } catch (InvalidCodeTextException ex) {
            // Dropping the partly filled buffer leaves encoder null, so callers can tell that the
            // text could not be encoded.
            encoder = null;

            return;
        }
    }

    /**
     * Maps a character to its row in the pattern table. For example, '7' gives 7, 'C' gives 67 -
     * 65 + 16 = 18, and '+' gives 15. Lowercase letters and any other character keep the value -1
     * and cause an exception.
     */
    private static int getCodeIndex(char letter) throws InvalidCodeTextException {
        int codeIndex = -1;

        if ((letter >= '0') && (letter <= '9')) {
            codeIndex = letter - '0';
        } else if ((letter >= 'A') && (letter <= 'D')) {
            codeIndex = letter - 'A' + 16;
        } else {
            switch (letter) {
                case '-':
                    codeIndex = 10;
                    break;
                case '$':
                    codeIndex = 11;
                    break;
                case ':':
                    codeIndex = 12;
                    break;
                case '/':
                    codeIndex = 13;
                    break;
                case '.':
                    codeIndex = 14;
                    break;
                case '+':
                    codeIndex = 15;
                    break;
            }
        }

        if (codeIndex == -1) {
            throw new InvalidCodeTextException("encoder error");
        }

        return codeIndex;
    }

}
