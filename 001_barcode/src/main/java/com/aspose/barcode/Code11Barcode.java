/*
 * Encodes digits and '-' as bar and space modules from a fixed pattern table, with the table's
 * last row framing the symbol at both ends. When checksum is set, encode appends one or two check
 * characters from computeChecksum. It stores the extended string back into text, so the check
 * characters are drawn too. digitValue and digitChar convert between characters and table rows 0
 * to 10.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;

final class Code11Barcode extends TextBarCode {
    /**
     * Rows 0 to 9 are digits, row 10 is '-', row 11 is the frame; every row uses only narrow bars
     * (1) and narrow spaces (5).
     */
    private static byte[][] patterns = {
            {1, 5, 1, 5, 1, 1, 5}, {1, 1, 5, 1, 5, 1, 1, 5}, {1, 5, 5, 1, 5, 1, 1, 5},
            {1, 1, 5, 5, 1, 5, 1, 5}, {1, 5, 1, 1, 5, 1, 1, 5}, {1, 1, 5, 1, 1, 5, 1, 5},
            {1, 5, 5, 1, 1, 5, 1, 5}, {1, 5, 1, 5, 5, 1, 1, 5}, {1, 1, 5, 1, 5, 5, 1, 5},
            {1, 1, 5, 1, 5, 1, 5}, {1, 5, 1, 1, 5, 1, 5}, {1, 5, 1, 1, 5, 5, 1, 5}
    };

    public Code11Barcode(String text, Font font, Color foreground, boolean showText, int narrowBarWidth, int barHeight, boolean checksum) {
        super(text, font, foreground, showText, narrowBarWidth, barHeight, checksum);
    }

    public final void encode() {
        // Returning early keeps repeated draw calls from appending the check characters again.
        if ((this.encoder != null)) {
            return;
        }
        ModuleBuffer buffer = new ModuleBuffer();
        buffer.addModules(patterns[11]);
        String encodedText = this.text;
        if ((this.checksum)) {
            this.checkDigit = ("" + computeChecksum(this.text));
            encodedText += this.checkDigit;
        }
        for (int i = 0; (i < encodedText.length()); ++i) {
            // A character other than a digit or '-' maps to -1, and indexing patterns with it
            // throws ArrayIndexOutOfBoundsException.
            byte[] module = patterns[digitValue(encodedText.charAt(i))];
            buffer.addModules(module);
        }
        buffer.addModules(patterns[11]);
        this.text = encodedText;
        this.encoder = buffer;
    }

    private String computeChecksum(String code) {
        String checksum = "";
        short t = 0;
        int weightedsum = 0;
        // Weights run 1 to 10 from the right and then repeat. For "123": 3×1 + 2×2 + 1×3 = 10, and
        // 10 % 11 gives '-'.
        for (int i = (code.length() - 1); (i >= 0); --i) {
            t = (short)digitValue(code.charAt(i));
            weightedsum += (t * (((code.length() - i - 1) % 10) + 1));
        }
        checksum += digitChar(((short)(weightedsum % 11)));
        if ((code.length() >= 10)) {
            // The second character weighs the first one 1 and the text from 2 on, cycling 1-9.
            weightedsum = (weightedsum % 11);
            for (int i = (code.length() - 1); (i >= 0); --i) {
                weightedsum += (digitValue(code.charAt(i)) * (((code.length() - i) % 9) + 1));
            }
            checksum += digitChar(((short)(weightedsum % 11)));
        }
        return checksum;
    }

    private static int digitValue(char ch) {
        int val = -1;
        if (((ch >= '0')
                    && (ch <= '9'))) {
            val = ((short)ch - 48);
        } else if ((ch == '-')) {
            val = 10;
        }
        return val;
    }

    private static char digitChar(short val) {
        char ch = ' ';
        if ((val < 10)) {
            ch = (char)(48 + val);
        } else if ((val == 10)) {
            ch = '-';
        }
        return ch;
    }
}
