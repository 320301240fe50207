/*
 * Encodes the digits of the text as MSI module widths. encode first strips every non-digit, then
 * writes the start guard and one twelve-entry pattern per digit into a fresh ModuleBuffer. It adds
 * a check digit only when checksum is enabled, and ends with the end guard. Because encoder is set
 * on the first run, later calls to encode return at once and leave text and modules unchanged.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;
import java.math.BigInteger;

final class MsiBarcode extends TextBarCode {
    private static byte[] startGuard = {1, 1, 5};
    private static byte[] endGuard = {1, 5, 5, 1};

    private static byte[][] digitPatterns = {
            {1, 5, 5, 1, 5, 5, 1, 5, 5, 1, 5, 5},
            {1, 5, 5, 1, 5, 5, 1, 5, 5, 1, 1, 5},
            {1, 5, 5, 1, 5, 5, 1, 1, 5, 1, 5, 5},
            {1, 5, 5, 1, 5, 5, 1, 1, 5, 1, 1, 5},
            {1, 5, 5, 1, 1, 5, 1, 5, 5, 1, 5, 5},
            {1, 5, 5, 1, 1, 5, 1, 5, 5, 1, 1, 5},
            {1, 5, 5, 1, 1, 5, 1, 1, 5, 1, 5, 5},
            {1, 5, 5, 1, 1, 5, 1, 1, 5, 1, 1, 5},
            {1, 1, 5, 1, 5, 5, 1, 5, 5, 1, 5, 5},
            {1, 1, 5, 1, 5, 5, 1, 5, 5, 1, 1, 5},
    };

    public MsiBarcode(String text, Font font, Color foreground, boolean showText, int narrowBarWidth, int barcodeHeight, boolean enableChecksum) {
        super(text, font, foreground, showText, narrowBarWidth, barcodeHeight, enableChecksum);
    }

    /**
     * Keeps ASCII 0–9 in their original order. With no digits the text becomes empty, and encode
     * then emits only the guards, plus a check digit 0 if checksum is on.
     */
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

    public final void encode() {
        if (encoder != null) return;
        stripNonDigits();
        int checkValue = 0;
        BigInteger temp = BigInteger.ZERO;
        String secondGroup = "";
        String result = "";
        int length = this.text.length();
        // Splits the digits so that the rightmost one always lands in secondGroup, alternating
        // leftward. With length 4, indices 1 and 3 go to secondGroup; with length 3, only index 1
        // does.
        int odd = length % 2;

        encoder = new ModuleBuffer();
        encoder.addModules(startGuard);
        for (int index = 0; index < length; index++) {
            encoder.addModules(digitPatterns[text.charAt(index) - '0']);
            if ((index % 2) == odd) {
                checkValue += text.charAt(index) - '0';
            } else {
                secondGroup += text.charAt(index);
            }
        }

        int secondGroupLength = secondGroup.length();
        for (int i = 0; i < secondGroupLength; i++) {
            // Accumulates secondGroup as a BigInteger, so a long run of digits cannot overflow.
            temp = temp.multiply(BigInteger.TEN).add(BigInteger.valueOf(secondGroup.charAt(i) - '0'));
        }

        // Shifting left by one doubles the number.
        temp = temp.shiftLeft(1);

        // Collects the decimal digits least significant first. The order does not matter because
        // they are only summed.
        while (temp.signum() > 0) {
            result += (char) (temp.mod(BigInteger.TEN).intValue() + '0');
            temp = temp.divide(BigInteger.TEN);
        }

        int resultLength = result.length();
        for (int i = 0; i < resultLength; i++) {
            checkValue += result.charAt(i) - '0';
        }

        // Worked example for "1234": indices 0 and 2 sum to 1 + 3 = 4, and secondGroup "24"
        // doubled is 48, whose digits add 12, for a total of 16. 16 % 10 = 6 gives check digit 10
        // − 6 = 4, while a remainder of 0 stays 0.
        checkValue = checkValue % 10;
        if (checkValue != 0) checkValue = 10 - checkValue;

        // The check digit is always computed, but checkDigit, text and the modules change only
        // when checksum is enabled.
        if (this.checksum) {
            String checksumChar = "" + (char) (checkValue + '0');
            checkDigit = checksumChar;
            text += checkDigit;
            encoder.addModules(digitPatterns[checkValue]);
        }

        encoder.addModules(endGuard);
    }
}
