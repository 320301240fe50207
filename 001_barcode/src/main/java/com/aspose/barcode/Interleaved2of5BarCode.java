/*
 * Encodes digit text as Interleaved 2 of 5 bars and spaces in a ModuleBuffer. encode first drops
 * every non-digit and pads with a leading zero so the digits pair up. It can append a weighted
 * check digit, then interleaves each pair so that the first digit sets five bar widths and the
 * second sets the five spaces between them. writePattern turns the resulting n/w string into
 * module codes between fixed start and stop patterns. As in Codabar, an existing encoder makes
 * encode a no-op.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;

final class Interleaved2of5BarCode extends TextBarCode {

    /**
     * Five narrow/wide flags per digit 0-9; each digit has exactly two 'w' entries.
     */
    private static String[] digitPatterns = { "nnwwn", "wnnnw", "nwnnw",
            "wwnnn", "nnwnw", "wnwnn", "nwwnn", "nnnww", "wnnwn", "nwnwn" };
    private static byte[] startPattern = { 1, 5, 1, 5 };
    private static byte[] stopPattern = { 1, 1, 5, 1 };

    public Interleaved2of5BarCode(String tCode, Font tFont, Color tForeColor,
            boolean showText, int codeLocation, int align, boolean showChecksum,
            int wideBarWidth) {
        super(tCode, tFont, tForeColor, showText, codeLocation, align, showChecksum);

        // Zero or negative widths leave the inherited wideBarWidth unchanged.
        if (wideBarWidth > 0) {
            this.wideBarWidth = wideBarWidth;
        }
    }

    public final void encode() {
        if (encoder != null) {
            return;
        }
        encoder = new ModuleBuffer();

        stripNonDigits();
        // The final digit count must be even. Without a checksum an odd count gets a leading zero;
        // with a checksum an even count gets one, because the check digit adds one more. Example:
        // "1234" with a checksum becomes "01234".
        if ((((!(checksum)) && (this.text.length() % 2 == 1))
                || ((checksum) && (this.text.length() % 2 == 0)))) {
            this.text = (new StringBuffer("0")).append(this.text).toString();
        }

        String patternStr = "";
        int totalCheckSum = 0;
        int len = this.text.length();
        if (checksum) {
            // Scanning from the rightmost digit, digits in even positions from the right are
            // weighted 3 and the others 1. For "01234" this gives 4*3 + 3 + 2*3 + 1 + 0*3 = 22.
            for (int i = 0; i < len; ++i) {
                if (i % 2 == 0) {
                    totalCheckSum += 3
                            * (this.text.charAt(len - i - 1) - 48);
                } else {
                    totalCheckSum += this.text.charAt(len - i - 1) - 48;
                }
            }

            int mod = totalCheckSum % 10;
            char checksumDigit;
            // The check digit brings the weighted sum up to a multiple of ten: a sum of 22 gives
            // mod 2 and check digit 8, so "01234" becomes "012348".
            if (mod == 0) {
                checksumDigit = '0';
            } else {
                checksumDigit = (char) (10 - mod + 48);
            }

            // checkDigit keeps the appended digit separately from the text.
            checkDigit = (new StringBuffer()).append(checksumDigit).toString();
            this.text = (new StringBuffer(String.valueOf(this.text))).append(
                    checksumDigit).toString();
            len++;
        }
        // Each pair becomes ten characters, alternating the first digit's flags (bars) with the
        // second digit's flags (spaces). Example: the pair "48" yields n,w,n,n,w,n,n,w,w,n.
        for (int i = 0; i < len; i += 2) {
            int value = (this.text.charAt(i) - '0') * 10
                    + this.text.charAt(i + 1) - '0';

            for (int j = 0; j < 5; ++j) {
                patternStr = (new StringBuffer(String.valueOf(patternStr))).append(
                        digitPatterns[(value / 10)].charAt(j)).toString();
                patternStr = (new StringBuffer(String.valueOf(patternStr))).append(
                        digitPatterns[(value % 10)].charAt(j)).toString();
            }
        }

        encoder.addModules(startPattern);
        writePattern(patternStr);
        encoder.addModules(stopPattern);
    }

    // even positions are bars, odd positions are spaces; 'n' narrow, 'w' wide
    private void writePattern(String pattern) {
        // Codes written: narrow bar 1, wide bar 2, narrow space 5, wide space 6. Any other
        // character adds no module.
        int len = pattern.length();
        for (int i = 0; i < len; ++i) {
            if (i % 2 == 0) {
                if (pattern.charAt(i) == 'n') {
                    encoder.addModule((byte) 1);
                } else if (pattern.charAt(i) == 'w') {
                    encoder.addModule((byte) 2);
                }
            } else if (pattern.charAt(i) == 'n') {
                encoder.addModule((byte) 5);
            } else if (pattern.charAt(i) == 'w') {
                encoder.addModule((byte) 6);
            }
        }
    }

    /**
     * Keeps only '0'-'9', so "12-34" becomes "1234"; text with no digits becomes empty and encodes
     * as the start and stop patterns alone.
     */
    private void stripNonDigits() {
        String str = "";

        for (int i = 0; i < this.text.length(); ++i) {
            char letter = this.text.charAt(i);

            if ((letter >= '0') && (letter <= '9')) {
                str = (new StringBuffer(String.valueOf(str))).append(letter)
                        .toString();
            }
        }
        this.text = str;
    }
}
