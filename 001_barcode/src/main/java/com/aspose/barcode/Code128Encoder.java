/*
 * Turns the inherited text into Code 128 bar patterns: encode() fills the inherited ModuleBuffer
 * with one row from the patterns table per symbol value, in the order start symbol, data symbols
 * with set switches, check symbol and stop. Alongside the modules it builds a string that holds
 * each symbol value as one char, and computeChecksum reads that string to get the check value. The
 * constructor only stores the requested code set. Once encode() has run it has no further effect,
 * because it keeps the buffer it built first.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;

final class Code128Encoder extends TextBarCode {
    /**
     * Requested starting code set; values from 0 to 2 are taken as a fixed set, and anything else
     * makes encode() choose one from the text.
     */
    private int codeSet = Code128Set.AUTO;


    /**
     * One row of module widths per symbol value, indexed directly by the values encode() computes,
     * so a value of 0 to 106 selects its row; rows 99 to 106 serve as the switch, FNC1, start and
     * stop entries used below.
     */
    private static byte[][] patterns = {{1, 1, 5, 1, 1, 5, 5, 1, 1, 5, 5},
            {1, 1, 5, 5, 1, 1, 5, 1, 1, 5, 5},
            {1, 1, 5, 5, 1, 1, 5, 5, 1, 1, 5},
            {1, 5, 5, 1, 5, 5, 1, 1, 5, 5, 5},
            {1, 5, 5, 1, 5, 5, 5, 1, 1, 5, 5},
            {1, 5, 5, 5, 1, 5, 5, 1, 1, 5, 5},
            {1, 5, 5, 1, 1, 5, 5, 1, 5, 5, 5},
            {1, 5, 5, 1, 1, 5, 5, 5, 1, 5, 5},
            {1, 5, 5, 5, 1, 1, 5, 5, 1, 5, 5},
            {1, 1, 5, 5, 1, 5, 5, 1, 5, 5, 5},
            {1, 1, 5, 5, 1, 5, 5, 5, 1, 5, 5},
            {1, 1, 5, 5, 5, 1, 5, 5, 1, 5, 5},
            {1, 5, 1, 1, 5, 5, 1, 1, 1, 5, 5},
            {1, 5, 5, 1, 1, 5, 1, 1, 1, 5, 5},
            {1, 5, 5, 1, 1, 5, 5, 1, 1, 1, 5},
            {1, 5, 1, 1, 1, 5, 5, 1, 1, 5, 5},
            {1, 5, 5, 1, 1, 1, 5, 1, 1, 5, 5},
            {1, 5, 5, 1, 1, 1, 5, 5, 1, 1, 5},
            {1, 1, 5, 5, 1, 1, 1, 5, 5, 1, 5},
            {1, 1, 5, 5, 1, 5, 1, 1, 1, 5, 5},
            {1, 1, 5, 5, 1, 5, 5, 1, 1, 1, 5},
            {1, 1, 5, 1, 1, 1, 5, 5, 1, 5, 5},
            {1, 1, 5, 5, 1, 1, 1, 5, 1, 5, 5},
            {1, 1, 1, 5, 1, 1, 5, 1, 1, 1, 5},
            {1, 1, 1, 5, 1, 5, 5, 1, 1, 5, 5},
            {1, 1, 1, 5, 5, 1, 5, 1, 1, 5, 5},
            {1, 1, 1, 5, 5, 1, 5, 5, 1, 1, 5},
            {1, 1, 1, 5, 1, 1, 5, 5, 1, 5, 5},
            {1, 1, 1, 5, 5, 1, 1, 5, 1, 5, 5},
            {1, 1, 1, 5, 5, 1, 1, 5, 5, 1, 5},
            {1, 1, 5, 1, 1, 5, 1, 1, 5, 5, 5},
            {1, 1, 5, 1, 1, 5, 5, 5, 1, 1, 5},
            {1, 1, 5, 5, 5, 1, 1, 5, 1, 1, 5},
            {1, 5, 1, 5, 5, 5, 1, 1, 5, 5, 5},
            {1, 5, 5, 5, 1, 5, 1, 1, 5, 5, 5},
            {1, 5, 5, 5, 1, 5, 5, 5, 1, 1, 5},
            {1, 5, 1, 1, 5, 5, 5, 1, 5, 5, 5},
            {1, 5, 5, 5, 1, 1, 5, 1, 5, 5, 5},
            {1, 5, 5, 5, 1, 1, 5, 5, 5, 1, 5},
            {1, 1, 5, 1, 5, 5, 5, 1, 5, 5, 5},
            {1, 1, 5, 5, 5, 1, 5, 1, 5, 5, 5},
            {1, 1, 5, 5, 5, 1, 5, 5, 5, 1, 5},
            {1, 5, 1, 1, 5, 1, 1, 1, 5, 5, 5},
            {1, 5, 1, 1, 5, 5, 5, 1, 1, 1, 5},
            {1, 5, 5, 5, 1, 1, 5, 1, 1, 1, 5},
            {1, 5, 1, 1, 1, 5, 1, 1, 5, 5, 5},
            {1, 5, 1, 1, 1, 5, 5, 5, 1, 1, 5},
            {1, 5, 5, 5, 1, 1, 1, 5, 1, 1, 5},
            {1, 1, 1, 5, 1, 1, 1, 5, 1, 1, 5},
            {1, 1, 5, 1, 5, 5, 5, 1, 1, 1, 5},
            {1, 1, 5, 5, 5, 1, 5, 1, 1, 1, 5},
            {1, 1, 5, 1, 1, 1, 5, 1, 5, 5, 5},
            {1, 1, 5, 1, 1, 1, 5, 5, 5, 1, 5},
            {1, 1, 5, 1, 1, 1, 5, 1, 1, 1, 5},
            {1, 1, 1, 5, 1, 5, 1, 1, 5, 5, 5},
            {1, 1, 1, 5, 1, 5, 5, 5, 1, 1, 5},
            {1, 1, 1, 5, 5, 5, 1, 5, 1, 1, 5},
            {1, 1, 1, 5, 1, 1, 5, 1, 5, 5, 5},
            {1, 1, 1, 5, 1, 1, 5, 5, 5, 1, 5},
            {1, 1, 1, 5, 5, 5, 1, 1, 5, 1, 5},
            {1, 1, 1, 5, 1, 1, 1, 1, 5, 1, 5},
            {1, 1, 5, 5, 1, 5, 5, 5, 5, 1, 5},
            {1, 1, 1, 1, 5, 5, 5, 1, 5, 1, 5},
            {1, 5, 1, 5, 5, 1, 1, 5, 5, 5, 5},
            {1, 5, 1, 5, 5, 5, 5, 1, 1, 5, 5},
            {1, 5, 5, 1, 5, 1, 1, 5, 5, 5, 5},
            {1, 5, 5, 1, 5, 5, 5, 5, 1, 1, 5},
            {1, 5, 5, 5, 5, 1, 5, 1, 1, 5, 5},
            {1, 5, 5, 5, 5, 1, 5, 5, 1, 1, 5},
            {1, 5, 1, 1, 5, 5, 1, 5, 5, 5, 5},
            {1, 5, 1, 1, 5, 5, 5, 5, 1, 5, 5},
            {1, 5, 5, 1, 1, 5, 1, 5, 5, 5, 5},
            {1, 5, 5, 1, 1, 5, 5, 5, 5, 1, 5},
            {1, 5, 5, 5, 5, 1, 1, 5, 1, 5, 5},
            {1, 5, 5, 5, 5, 1, 1, 5, 5, 1, 5},
            {1, 1, 5, 5, 5, 5, 1, 5, 5, 1, 5},
            {1, 1, 5, 5, 1, 5, 1, 5, 5, 5, 5},
            {1, 1, 1, 1, 5, 1, 1, 1, 5, 1, 5},
            {1, 1, 5, 5, 5, 5, 1, 5, 1, 5, 5},
            {1, 5, 5, 5, 1, 1, 1, 1, 5, 1, 5},
            {1, 5, 1, 5, 5, 1, 1, 1, 1, 5, 5},
            {1, 5, 5, 1, 5, 1, 1, 1, 1, 5, 5},
            {1, 5, 5, 1, 5, 5, 1, 1, 1, 1, 5},
            {1, 5, 1, 1, 1, 1, 5, 5, 1, 5, 5},
            {1, 5, 5, 1, 1, 1, 1, 5, 1, 5, 5},
            {1, 5, 5, 1, 1, 1, 1, 5, 5, 1, 5},
            {1, 1, 1, 1, 5, 1, 5, 5, 1, 5, 5},
            {1, 1, 1, 1, 5, 5, 1, 5, 1, 5, 5},
            {1, 1, 1, 1, 5, 5, 1, 5, 5, 1, 5},
            {1, 1, 5, 1, 1, 5, 1, 1, 1, 1, 5},
            {1, 1, 5, 1, 1, 1, 1, 5, 1, 1, 5},
            {1, 1, 1, 1, 5, 1, 1, 5, 1, 1, 5},
            {1, 5, 1, 5, 1, 1, 1, 1, 5, 5, 5},
            {1, 5, 1, 5, 5, 5, 1, 1, 1, 1, 5},
            {1, 5, 5, 5, 1, 5, 1, 1, 1, 1, 5},
            {1, 5, 1, 1, 1, 1, 5, 1, 5, 5, 5},
            {1, 5, 1, 1, 1, 1, 5, 5, 5, 1, 5},
            {1, 1, 1, 1, 5, 1, 5, 1, 5, 5, 5},
            {1, 1, 1, 1, 5, 1, 5, 5, 5, 1, 5},
            {1, 5, 1, 1, 1, 5, 1, 1, 1, 1, 5},
            {1, 5, 1, 1, 1, 1, 5, 1, 1, 1, 5},
            {1, 1, 1, 5, 1, 5, 1, 1, 1, 1, 5},
            {1, 1, 1, 1, 5, 1, 5, 1, 1, 1, 5},
            {1, 1, 5, 1, 5, 5, 5, 5, 1, 5, 5},
            {1, 1, 5, 1, 5, 5, 1, 5, 5, 5, 5},
            {1, 1, 5, 1, 5, 5, 1, 1, 1, 5, 5},
            {1, 1, 5, 5, 5, 1, 1, 1, 5, 1, 5}};


    /**
     * The first seven arguments go unchanged to the TextBarCode constructor; codeSet1 becomes the
     * starting-set request read by encode().
     */
    public Code128Encoder(String text, Font font, Color color,
                          boolean showText, int height, int xDim, boolean showCD,
                          int codeSet1) {
        super(text, font, color, showText, height, xDim, showCD);

        this.codeSet = codeSet1;
    }


    /**
     * Builds the module buffer and sets checkDigit; it relies on text, encoder and checkDigit from
     * TextBarCode.
     */
    public final void encode() {
        // A buffer that already exists means encoding is done, so later calls keep the first
        // result even if the text changes.
        if (this.encoder != null)
            return;

        this.encoder = new ModuleBuffer();

        // Each symbol is appended as a char equal to its value; the letters 'c' to 'i' are chars
        // 99 to 105, which are the switch, FNC1 and start values.
        String code = ""; // code128 characters
        int codeSet = this.codeSet;
        // Scratch holder for the previous code string, used only in the fixed-set branch.
        String g = "";
        // select appropriate startcode
        if (codeSet >= 3 || codeSet <= -1 || !(isValidForCodeSet(text, codeSet))) {
            // Reached when no fixed set was given, or the given set cannot hold the text; only in
            // the first case is a start set chosen here, e.g. "\t12" starts in A, "123456" in C,
            // "12345X" in C, "AB12" in B. Empty text makes charAt(0) throw
            // StringIndexOutOfBoundsException.
            if (codeSet < 0 || codeSet > 2) {
                // starting code set is not set.
                if (text.charAt(0) <= 31)
                    codeSet = Code128Set.A;
                else if (isDigits(text))
                    codeSet = Code128Set.C;
                else if (text.length() > 4 && isDigits(text.substring(0, 4)))
                    codeSet = Code128Set.C;
                else
                    codeSet = Code128Set.B;
            }
            // Emits the start symbol of the chosen set and records its value as the first char of
            // the checksum string.
            if (codeSet == Code128Set.A) {
                encoder.addModules(patterns[103]);
                code += "g";
            } else if (codeSet == Code128Set.B) {
                encoder.addModules(patterns[104]);
                code += "h";
            } else if (codeSet == Code128Set.C) {
                encoder.addModules(patterns[105]);
                code += "i";
            }
            for (int i = 0; i < text.length(); i++) {
                // Switches to C only when four digits start here and at least one more character
                // follows (i < length - 4); once in C, it keeps taking pairs while two digits
                // remain. For "ABC12345" this gives A, B, C, then a switch to C for 12 and 34,
                // then a switch to B for 5.
                if ((i < text.length() - 4 && isDigits(text.substring(i, i + 4)))
                        || (codeSet == Code128Set.C && i < text.length() - 1 && isDigits(text
                        .substring(i, i + 2)))) {
                    if (codeSet != Code128Set.C) {
                        encoder.addModules(patterns[99]);
                        code += "c";
                        codeSet = Code128Set.C;
                    }
                    // Two digit characters become one value, e.g. "42" gives 42, which is also its
                    // row index.
                    int j = 10 * (text.charAt(i) - '0') + (text.charAt(i + 1) - '0');
                    encoder.addModules(patterns[j]);
                    code += (char) j;
                    // Skips the second digit of the pair, since the loop's own increment moves
                    // only one place.
                    i++;
                } else if ((i < text.length() && (text.charAt(i) <= 31 || text.charAt(i) == (char) 0))
                        || (codeSet == Code128Set.A && text.charAt(i) > ' ' && text.charAt(i) < 96)) {
                    // Covers control characters, and printable characters 33 to 95 while already
                    // in A; a space (32) is not included, so in A it falls to the B branch and
                    // causes a switch.
                    if (codeSet != Code128Set.A) {
                        encoder.addModules(patterns[101]);
                        code += "e";
                        codeSet = Code128Set.A;
                    }
                    // Example: carriage return (13) maps to 77 and 'A' (65) to 33.
                    int j = this.toCodeSetA(text.charAt(i));
                    encoder.addModules(patterns[j]);
                    code += (char) j;
                } else if (i < text.length() && text.charAt(i) > 31
                        && text.charAt(i) < 128) {
                    if (codeSet != Code128Set.B) {
                        encoder.addModules(patterns[100]);
                        code += "d";
                        codeSet = Code128Set.B;
                    }
                    // Example: 'a' (97) maps to 65.
                    int j = this.toCodeSetB(text.charAt(i));
                    encoder.addModules(patterns[j]);
                    code += (char) j;
                } else if (text.charAt(i) == 202) {
                    // FNC1 is symbol 102 in every set.
                    encoder.addModules(patterns[102]);
                    code += "f";
                } else {
                    // Characters above 127, other than 202, stop encoding, e.g. 233 gives
                    // "Character 233 is not ASCII".
                    throw new IllegalArgumentException("Character " + (int) text.charAt(i) + " is not ASCII");
                }
            }
        } else {
            // The text already passed isValidForCodeSet for the fixed set, so every character here
            // fits that set or is 202.
            if (codeSet == Code128Set.A) {
                encoder.addModules(patterns[103]);
                code += "g";
            } else if (codeSet == Code128Set.B) {
                encoder.addModules(patterns[104]);
                code += "h";
            } else if (codeSet == Code128Set.C) {
                encoder.addModules(patterns[105]);
                code += "i";
            }
            for (int i = 0; i < text.length(); i++) {
                if (codeSet == Code128Set.C) {
                    // char set C
                    if (i < text.length() - 1) {
                        // FNC1 takes one symbol and does not skip a character, so the pairing of
                        // digits restarts at the next character.
                        if (text.charAt(i) == 202) {
                            encoder.addModules(this.patterns[102]);
                            code = new StringBuffer(String.valueOf(code)).append('f').toString();
                        } else if (text.charAt(i + 1) == 202) {
                            // A digit directly before FNC1 cannot form a pair, so it is sent as
                            // one set-A symbol, then C is selected again and FNC1 follows; i++
                            // consumes the FNC1 character.
                            encoder.addModules(this.patterns[101]);
                            g = code;
                            code = new StringBuffer(String.valueOf(g)).append('e').toString();
                            int encoded = toCodeSetA(text.charAt(i));
                            encoder.addModules(this.patterns[encoded]);
                            code = new StringBuffer(String.valueOf(code)).append((char) encoded).toString();
                            encoder.addModules(this.patterns[99]);
                            codeSet = Code128Set.C;
                            g = code;
                            code = new StringBuffer(String.valueOf(g)).append('c').toString();
                            encoder.addModules(this.patterns[102]);
                            code = new StringBuffer(String.valueOf(code)).append('f').toString();
                            i++;
                        } else {
                            // Same pairing as above, with 48 being '0'; "07" gives 7.
                            int encoded = 10 * (text.charAt(i) - 48) + text.charAt(i + 1) - 48;
                            encoder.addModules(this.patterns[encoded]);
                            code = new StringBuffer(String.valueOf(code)).append((char) encoded).toString();
                            i++;
                        }
                    } else {
                        // An odd last character in set C is sent through set A, e.g. the final '5'
                        // of "12345" after 12 and 34 becomes switch 101 then value 21.
                        encoder.addModules(this.patterns[101]);
                        g = code;
                        code = new StringBuffer(String.valueOf(g)).append('e').toString();
                        codeSet = Code128Set.A;
                        int encoded = text.charAt(i) == 202 ? 102 : toCodeSetA(text.charAt(i));
                        encoder.addModules(this.patterns[encoded]);
                        code = new StringBuffer(String.valueOf(code)).append((char) encoded).toString();
                    }
                } else if (codeSet == Code128Set.B) {
                    // char set B
                    int encoded = text.charAt(i) == 202 ? 102 : toCodeSetB(text.charAt(i));
                    encoder.addModules(this.patterns[encoded]);
                    code = new StringBuffer(String.valueOf(code)).append((char) encoded).toString();
                } else {
                    //char set A
                    int encoded = text.charAt(i) == 202 ? 102 : toCodeSetA(text.charAt(i));
                    encoder.addModules(this.patterns[encoded]);
                    code = new StringBuffer(String.valueOf(code)).append((char) encoded).toString();
                }
            }
        }
        // The checksum is at most 102, so it is always a valid row index and is kept as checkDigit
        // in char form.
        char checkSum = (char) computeChecksum(code);
        checkDigit = String.valueOf(checkSum);
        // The check symbol, then the stop row (106), end the symbol sequence.
        encoder.addModules(patterns[checkSum]);
        encoder.addModules(patterns[106]);
        // Two single modules of width 1 follow the stop row and complete the buffer.
        encoder.addModule((byte) 1);
        encoder.addModule((byte) 1);

    }

    /**
     * Maps 0 to 31 up by 64 and 32 to 95 down by 32; any other char is returned unchanged.
     */
    private static int toCodeSetA(char c) {
        if (c <= 31)
            return c + '@';
        else if (c > 31 && c < '`')
            return c - ' ';
        return c;
    }

    /**
     * Maps 32 to 127 down by 32, so a space is 0 and DEL is 95; other chars are returned
     * unchanged.
     */
    private static int toCodeSetB(char c) {
        if (c > 31 && c < 128)
            return c - ' ';
        return c;
    }

    /**
     * to check whether current characters represented by code set
     */
    private static boolean isValidForCodeSet(String s, int codeSet) {
        // Stays true for empty text and for any codeSet that matches none of the cases; each loop
        // stops at the first character outside the set.
        boolean valid = true;
        switch (codeSet) {
            case Code128Set.A:
                for (int i = 0; i < s.length(); i++) {
                    char c;
                    if (((c = s.charAt(i)) >= 0 && c <= '_')
                            || c == 202)
                        continue;
                    valid = false;
                    break;
                }

                break;
            case Code128Set.B:
                // Set B here accepts 32 through 127.
                for (int i = 0; i < s.length(); i++) {
                    char c;
                    if (((c = s.charAt(i)) >= 32 && c <= 127)
                            || c == 202)
                        continue;
                    valid = false;
                    break;
                }

                break;
            case Code128Set.C:
                for (int i = 0; i < s.length(); i++) {
                    char c;
                    // Only characters are checked here, not their count, so an odd number of
                    // digits passes and is handled by the trailing set-A step in encode().
                    if (((c = s.charAt(i)) >= '0' && c <= '9')
                            || c == 202)
                        continue;
                    valid = false;
                    break;
                }

                break;
        }
        return valid;
    }


    /**
     * Returns true for an empty string, since no character can fail the test.
     */
    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c;
            if ((c = s.charAt(i)) < '0' || c > '9')
                return false;
        }
        return true;
    }

    /**
     * The first value gets weight 1 and each later value its position, then the sum is reduced
     * modulo 103. Example: "h" then 'A' (33) gives 104 + 33 × 1 = 137, and 137 mod 103 = 34. An
     * empty string would make charAt(0) throw.
     */
    private static int computeChecksum(String s) {
        int checkSum = 0;
        checkSum = s.charAt(0);
        for (int i = 1; i < s.length(); i++)
            checkSum += s.charAt(i) * i;
        checkSum %= 103;
        return checkSum;
    }
}
