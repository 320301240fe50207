/*
 * Encodes a six-digit UPC-E number on top of UpcABarcode. encode calls the inherited padDigits,
 * prefixes number system 0, and expands the result to UPC-A form only to compute the check digit.
 * That check digit picks the parity string deciding which table each of the six digits uses. It
 * then writes start guard, six digit patterns, CenterGuard and one more module, and appends the
 * check digit to text. drawText relies on that eight-character text to place the leading digit,
 * the six middle digits and the check digit around the bars.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.font.TextMeasurer;
import java.text.AttributedCharacterIterator;

final class UpcE extends UpcABarcode {
    /**
     * Alternative seven-module patterns indexed by digit, used where the parity letter is 'B'; 'A'
     * positions use the inherited LeftPatterns.
     */
    protected static byte[][] parityTable = {
            {5, 1, 5, 5, 1, 1, 1},
            {5, 1, 1, 5, 5, 1, 1},
            {5, 5, 1, 1, 5, 1, 1},
            {5, 1, 5, 5, 5, 5, 1},
            {5, 5, 1, 1, 1, 5, 1},
            {5, 1, 1, 1, 5, 5, 1},
            {5, 5, 5, 5, 1, 5, 1},
            {5, 5, 1, 5, 5, 5, 1},
            {5, 5, 5, 1, 5, 5, 1},
            {5, 5, 1, 5, 1, 1, 1}
    };

    public UpcE(String text, Font font, Color foreground, boolean showText, int narrowBarWidth, int barcodeHeight) {
        super(text, font, foreground, showText, narrowBarWidth, barcodeHeight);
        // Assigned after super(), so it replaces whatever the UpcABarcode constructor left in
        // digitCount before padDigits runs.
        digitCount = 6;
    }

    public final void encode() {
        if (encoder != null) return;
        super.padDigits();
        // expandUpcE needs exactly seven characters starting with '0'; for any other input it
        // returns an empty string.
        text = "0" + text;
        encoder = new ModuleBuffer();
        String expandedText = expandUpcE(text);

        checkDigit = "" + UpcABarcode.computeCheckDigit(expandedText);
        String parity = "";
        // Each check digit from 0 to 9 selects a six-letter string; letter i applies to the digit
        // at text position i + 1.
        switch (checkDigit.charAt(0)) {
            case '0':
                parity = "BBBAAA";
                break;
            case '1':
                parity = "BBABAA";
                break;
            case '2':
                parity = "BBAABA";
                break;
            case '3':
                parity = "BBAAAB";
                break;
            case '4':
                parity = "BABBAA";
                break;
            case '5':
                parity = "BAABBA";
                break;
            case '6':
                parity = "BAAABB";
                break;
            case '7':
                parity = "BABABA";
                break;
            case '8':
                parity = "BABAAB";
                break;
            case '9':
                parity = "BAABAB";
                break;
        }

        encoder.addModules(StartGuard);

        // Starts at 1 to skip the prefixed '0', which has no bar pattern of its own.
        for (int i = 1; i < 7; i++) {
            if (parity.charAt(i - 1) == 'A') {
                encoder.addModules(LeftPatterns[text.charAt(i) - '0']);
            } else if (parity.charAt(i - 1) == 'B') {
                encoder.addModules(parityTable[text.charAt(i) - '0']);
            }
        }
        // Only the left half is written: CenterGuard and one module of value 1 close the symbol,
        // with no right-hand digit patterns.
        encoder.addModules(CenterGuard);
        encoder.addModule((byte) 1);

        // Appended after the modules are built, so text ends up as prefix, six digits and check
        // digit, which are the three ranges drawText lays out.
        text += checkDigit;
    }

    public final void drawText(Graphics2D g) {
        int x = 0;
        int y = 0;
        AttributedCharacterIterator aci = TextMetrics.createAttributedString(text, font).getIterator();
        FontRenderContext fontRenderContext = g.getFontRenderContext();
        TextMeasurer textMeasurer = new TextMeasurer(aci, fontRenderContext);
        TextLayout textLayout = textMeasurer.getLayout(0, 1);
        // Places the leading digit to the left of the origin, its width plus 4 pixels away. y is
        // half the ascent, which centres the text vertically on the origin.
        x = -(int) (textLayout.getBounds().getWidth() + 4);
        y = (int) (textLayout.getAscent() / 2);
        Color oldColor = g.getColor();
        g.setColor(g.getBackground());
        // Clears a band 2y + 1 tall across modules 3 to 45 so the middle digits are drawn over
        // background rather than bars.
        g.fillRect(3 * narrowBarWidth, -y, 42 * narrowBarWidth, 2 * y + 1);
        g.setColor(foreground);
        textLayout.draw(g, x, y);
        textLayout = textMeasurer.getLayout(1, 7);
        x = (int) textLayout.getBounds().getWidth();
        // Centres the six digits in the 42-module gap. With narrowBarWidth 2 and text 60 px wide,
        // x = (84 − 60) / 2 = 12, drawn at 6 + 12 = 18; wider text starts at the gap's left edge.
        if (x < 42 * narrowBarWidth)
            x = (42 * narrowBarWidth - x) / 2;
        else
            x = 0;
        textLayout.draw(g, 3 * narrowBarWidth + x, y);
        textLayout = textMeasurer.getLayout(7, 8);
        // The check digit goes 2 pixels past module 51, to the right of the bars.
        textLayout.draw(g, 51 * narrowBarWidth + 2, y);
        g.setColor(oldColor);
    }

    // Expands a zero-suppressed 7-digit UPC-E number to its UPC-A form
    private static String expandUpcE(String text) {
        char[] digits = text.toCharArray();
        String expandText = "";

        if (digits[0] != '0' || digits.length != 7)
            return "";

        // The last digit decides where zeros are inserted, and each case yields 11 digits.
        // "0123450" gives "01200000345", "0123453" gives "01230000045", "0123454" gives
        // "01234000005", and "0123459" gives "01234500009".
        switch (digits[6]) {
            case '0':
            case '1':
            case '2':
                expandText += digits[0];
                expandText += digits[1];
                expandText += digits[2];
                expandText += digits[6];
                expandText += "0000";
                expandText += digits[3];
                expandText += digits[4];
                expandText += digits[5];
                break;
            case '3':
                // digits[3] of 0, 1 or 2 expands the same way, as a reader expands it.
                expandText += digits[0];
                expandText += digits[1];
                expandText += digits[2];
                expandText += digits[3];
                expandText += "00000";
                expandText += digits[4];
                expandText += digits[5];
                break;
            case '4':
                expandText += digits[0];
                expandText += digits[1];
                expandText += digits[2];
                expandText += digits[3];
                expandText += digits[4];
                expandText += "00000";
                expandText += digits[5];
                break;
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                expandText += digits[0];
                expandText += digits[1];
                expandText += digits[2];
                expandText += digits[3];
                expandText += digits[4];
                expandText += digits[5];
                expandText += "0000";
                expandText += digits[6];
                break;

        }
        return expandText;
    }
}
