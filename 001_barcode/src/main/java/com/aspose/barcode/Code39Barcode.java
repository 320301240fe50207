/*
 * Turns text into bar and space modules. encode first appends an optional mod-43 check character,
 * then wraps the text in '*' delimiters, then expands each character's 10-bit code word into
 * alternating bar and space modules. toValue maps a character to its codeWords index, and toChar
 * maps an index back. computeCheckChar uses its own character order. encode stores the extended
 * text back into text, so that is what gets drawn.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;

class Code39Barcode extends TextBarCode {
    /**
     * One 10-bit word per toValue result, indexes 0 to 43. encode reads the high five bits as bars
     * and the low five as spaces, with a set bit meaning wide.
     */
    protected static int[] codeWords = {
            200, 552, 296, 776, 168, 648, 392, 104, 584, 328,
            548, 292, 772, 164, 644, 388, 100, 580, 324, 196,
            546, 290, 770, 162, 642, 386, 98, 578,  322, 194,
            560, 304, 784, 176, 656, 400, 112,  14,  28, 208,
            592,  22, 336, 26
    };

    private static final String CHECK_ORDER = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

    /**
     * Single-bit masks from bit 9 down to bit 0; entries 0 to 4 test bar bits and 5 to 9 test
     * space bits.
     */
    protected static int[] columnMasks = {
            512, 256, 128, 64, 32, 16,  8,  4,  2,  1
    };

    /**
     * Also takes the wide bar width, which the base constructor does not set; a non-positive value
     * keeps the default.
     */
    public Code39Barcode(String text, Font font, Color foreground, boolean showText, int narrowBarWidth, int barHeight, boolean checksum, int wideBarWidth) {
        super(text, font, foreground, showText, narrowBarWidth, barHeight, checksum);
        if ((wideBarWidth > 0)) {
            this.wideBarWidth = wideBarWidth;
        }
    }

    public void encode() {
        // The early return also stops the text from gaining a second check character and a second
        // pair of '*' when draw calls encode again.
        if ((this.encoder != null)) {
            return;
        }
        this.encoder = new ModuleBuffer();
        if ((this.checksum)) {
            this.checkDigit = ("" + computeCheckChar(this.text));
            this.text += this.checkDigit;
        }
        this.text = ("*" + this.text + "*");
        // Lower-case letters share the upper-case words; a character toValue cannot map gives -1,
        // and indexing codeWords with it throws ArrayIndexOutOfBoundsException.
        for (int i = 0; (i < this.text.length()); ++i) {
            int pattern = codeWords[toValue(this.text.charAt(i))];
            int module = 0;
            for (int p = 0; (p < 5); ++p) {
                // Bit 9 - p moved down to 0 or 1. 0 adds two narrow bars, and 1 falls through into
                // case 3 to add two wide bars. Each element is therefore doubled, and drawBars
                // merges the pair into one rectangle of twice the width.
                module = ((pattern & columnMasks[p]) >> (9 - p));
                switch(module) {
                    case 0:
                        this.encoder.addModule((byte) 1);
                        this.encoder.addModule((byte) 1);
                        break;

                    case 1:
                        this.encoder.addModule((byte) 2);

                    case 3:
                        this.encoder.addModule((byte) 2);
                        break;

                    case 2:
                        this.encoder.addModule((byte) 1);
                        break;

                    default:
                        break;
                }
                // Space bit 4 - p follows bar p and is doubled the same way, with narrow (5) or
                // wide (6) spaces.
                module = ((pattern & columnMasks[(p + 5)]) >> (4 - p));
                switch(module) {
                    case 0:
                        this.encoder.addModule((byte) 5);
                        this.encoder.addModule((byte) 5);
                        break;

                    case 1:
                        this.encoder.addModule((byte) 6);

                    case 3:
                        this.encoder.addModule((byte) 6);
                        break;

                    case 2:
                        this.encoder.addModule((byte) 5);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Inverse of toValue for 0 to 43; values above 43 fall to the default and return a space.
     */
    protected static char toChar(short val) {
        char ch = ' ';
        if ((val < 10)) {
            ch = (char)(48 + val);
        } else if ((val < 36)) {
            ch = (char)(65 + (val - 10));
        } else {
            switch(val) {
                case 36:
                    ch = '-';
                    break;

                case 37:
                    ch = '%';
                    break;

                case 38:
                    ch = '$';
                    break;

                case 39:
                    ch = '*';
                    break;

                case 40:
                    ch = '.';
                    break;

                case 41:
                    ch = '+';
                    break;

                case 42:
                    ch = ' ';
                    break;

                case 43:
                    ch = '/';
                    break;

                default:
                    break;
            }
        }
        return ch;
    }

    /**
     * Letters map to 10 to 35 whatever their case; characters outside the table return -1.
     */
    protected static short toValue(char ch) {
        short val = -1;
        if (((ch >= '0')
                    && (ch <= '9'))) {
            val = (short)(ch - 48);
        } else if (((ch >= 'a')
                    && (ch <= 'z'))) {
            val = (short)(ch - 97 + 10);
        } else if (((ch >= 'A')
                    && (ch <= 'Z'))) {
            val = (short)(ch - 65 + 10);
        } else {
            switch(ch) {
                case '-':
                    val = 36;
                    break;

                case '%':
                    val = 37;
                    break;

                case '$':
                    val = 38;
                    break;

                case '*':
                    val = 39;
                    break;

                case '.':
                    val = 40;
                    break;

                case '+':
                    val = 41;
                    break;

                case ' ':
                    val = 42;
                    break;

                case '/':
                    val = 43;
                    break;

                default:
                    break;
            }
        }
        return val;
    }

    /**
     * Sum of character values modulo 43, with the symbols valued in the standard check order
     * (- . space $ / + % as 36 to 42) rather than in table order. "AB" gives 10 + 11 = 21, 'L'.
     */
    protected final char computeCheckChar(String str) {
        int check = 0;
        int asum = 0;
        for (int i = 0; (i < str.length()); ++i) {
            // A character missing from CHECK_ORDER adds indexOf's -1 to the sum.
            asum = (asum + CHECK_ORDER.indexOf(Character.toUpperCase(str.charAt(i))));
        }
        check = (asum % 43);
        return CHECK_ORDER.charAt(check);
    }
}
