/*
 * Encodes the digits of the text as Standard 2 of 5 modules. encode strips non-digits and turns
 * each digit into ten n/w letters from digitPatterns. It computes a weighted check digit and
 * appends that digit's letters and character only when checksum is on. It then writes the start
 * guard, the letters through writeBars, and the end guard into a new ModuleBuffer. Like the other
 * encoders, it runs once per object because encoder is set on the first call.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;

final class Standard2of5Barcode extends TextBarCode {
    protected static byte[] startGuard = {1, 1, 5, 1, 1, 5, 1, 5};
    protected static byte[] endGuard = {1, 1, 5, 1, 5, 1, 1, 5};
    protected static String[] digitPatterns = {
            "nnnnwnwnnn",
            "wnnnnnnnwn",
            "nnwnnnnnwn",
            "wnwnnnnnnn",
            "nnnnwnnnwn",
            "wnnnwnnnnn",
            "nnwnwnnnnn",
            "nnnnnnwnwn",
            "wnnnnnwnnn",
            "nnwnnnwnnn"
    };

    public Standard2of5Barcode(String text, Font font, Color foreground, boolean showText, int narrowBarWidth, int barcodeHeight, boolean enableChecksum, int wideBarWidth) {

        super(text, font, foreground, showText, narrowBarWidth, barcodeHeight, enableChecksum);

        if (wideBarWidth > 0) {
            this.wideBarWidth = wideBarWidth;
        }
    }

    public final void encode() {
        if (encoder != null) return;
        encoder = new ModuleBuffer();
        int checkValue = 0;
        int rem = 0;
        stripNonDigits();

        String barcode = "";
        checkValue = 0;
        int len = text.length();
        // Weights run from the right: the last digit counts triple, the next single, and so on.
        // For "123" that is 3×3 + 2×1 + 1×3 = 14, remainder 4, check digit '6'.
        for (int index = 0; index < len; index++) {
            if ((index % 2) == 0) {
                checkValue += 3 * (text.charAt(len - index - 1) - '0');
            } else {
                checkValue += text.charAt(len - index - 1) - '0';
            }
            barcode += digitPatterns[text.charAt(index) - '0'];
        }

        rem = checkValue % 10;
        char checksumChar = '0';
        if (rem != 0) {
            // ('0' + 10) − rem yields the character '1' to '9' for remainders 9 down to 1.
            checksumChar = (char) (('0' + 10) - rem);
        }

        if (checksum) {
            barcode += digitPatterns[checksumChar - '0'];
            text += checksumChar;
        }

        encoder.addModules(startGuard);

        writeBars(barcode);

        encoder.addModules(endGuard);
    }

    /**
     * Letters at even positions map n to 1 and w to 2, and those at odd positions map n to 5 and w
     * to 6; any other character adds nothing. Every pattern has ten letters, so the parity stays
     * aligned across digit boundaries.
     */
    private void writeBars(String barcode) {
        int len = barcode.length();
        for (int i = 0; i < len; i++) {
            if ((i % 2) == 0) {
                if (barcode.charAt(i) == 'n') {
                    encoder.addModule((byte) 1);
                } else if (barcode.charAt(i) == 'w') {
                    encoder.addModule((byte) 2);
                }
            } else {
                if (barcode.charAt(i) == 'n') {
                    encoder.addModule((byte) 5);
                } else if (barcode.charAt(i) == 'w') {
                    encoder.addModule((byte) 6);
                }
            }
        }
    }

    private void stripNonDigits() {
        String digitsOnly = "";

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digitsOnly += c;
            }
        }
        text = digitsOnly;
    }
}
