/*
 * Builds a UPC-A style symbol: padDigits reduces the text to 11 digits, and encode appends a
 * computed check digit and lays out the guards and the left and right digit patterns. drawText
 * writes the digits in four groups around the bars. Every module is narrow (1 or 5), so the symbol
 * is 95 narrowBarWidth units wide: 3 guard, 6×7 left, 5 centre, 6×7 right and 3 guard. drawText
 * reads the 12th character, which exists only after encode appends the check digit.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.font.TextMeasurer;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

class UpcABarcode extends TextBarCode {
    /**
     * Number of digits padDigits keeps before the check digit is added.
     */
    protected int digitCount = 11;
    protected static byte[] StartGuard = {1, 5, 1};
    protected static byte[] CenterGuard = {5, 1, 5, 1, 5};
    protected static byte[][] LeftPatterns = {
            {5, 5, 5, 1, 1, 5, 1}, {5, 5, 1, 1, 5, 5, 1}, {5, 5, 1, 5, 5, 1, 1},
            {5, 1, 1, 1, 1, 5, 1}, {5, 1, 5, 5, 5, 1, 1}, {5, 1, 1, 5, 5, 5, 1},
            {5, 1, 5, 1, 1, 1, 1}, {5, 1, 1, 1, 5, 1, 1}, {5, 1, 1, 5, 1, 1, 1},
            {5, 5, 5, 1, 5, 1, 1}
    };

    protected static byte[][] RightPatterns = {
            {1, 1, 1, 5, 5, 1, 5}, {1, 1, 5, 5, 1, 1, 5}, {1, 1, 5, 1, 1, 5, 5},
            {1, 5, 5, 5, 5, 1, 5}, {1, 5, 1, 1, 1, 5, 5}, {1, 5, 5, 1, 1, 1, 5},
            {1, 5, 1, 5, 5, 5, 5}, {1, 5, 5, 5, 1, 5, 5}, {1, 5, 5, 1, 5, 5, 5},
            {1, 1, 1, 5, 1, 5, 5}
    };

    /**
     * Always passes checksum true; encode adds the check digit without reading that flag.
     */
    public UpcABarcode(String text, Font font, Color foreground, boolean showText, int barWidth, int barHeight) {
        super(text, font, foreground, showText, barWidth, barHeight, true);
    }

    public void encode() {
        if ((this.encoder != null)) {
            return;
        }
        this.encoder = new ModuleBuffer();
        padDigits();
        this.encoder.addModules(StartGuard);
        int c = 0;
        for (int i = 0; (i < 6); i++) {
            // Digits 0 to 5 use LeftPatterns, whose rows start with a space; digits 6 to 10 and
            // the check digit use RightPatterns, whose rows start with a bar.
            c = (text.charAt(i) - 48);
            this.encoder.addModules(LeftPatterns[c]);
        }
        this.encoder.addModules(CenterGuard);
        for (int i = 6; (i < 11); i++) {
            c = (text.charAt(i) - 48);
            this.encoder.addModules(RightPatterns[c]);
        }
        checkDigit = ("" + computeCheckDigit(text));
        text += checkDigit;
        this.encoder.addModules(RightPatterns[(checkDigit.charAt(0) - 48)]);
        // StartGuard also serves as the end guard.
        this.encoder.addModules(StartGuard);
    }

    public void drawText(Graphics2D g2d) {
        AttributedString displayText = TextMetrics.createAttributedString(text, font);
        AttributedCharacterIterator paragraph = displayText.getIterator();
        FontRenderContext frc = g2d.getFontRenderContext();
        TextMeasurer measurer = new TextMeasurer(paragraph, frc);
        int offset = 4;
        TextLayout charLayout = measurer.getLayout(0, 1);
        // The first digit sits left of the symbol, ending 4 pixels before x 0.
        int drawPosX = -(int)(charLayout.getBounds().getWidth() + offset);
        // drawBars left the origin at the bars' bottom edge, so half the ascent centres the digits
        // vertically on that edge.
        int drawPosY = (int)(charLayout.getAscent() / 2);
        TextLayout layout = null;
        int width = 0;
        java.awt.Color prevColor = g2d.getColor();
        g2d.setColor(g2d.getBackground());
        // Background-coloured strips over modules 10 to 45 and 50 to 85 clear the bar ends behind
        // the two digit groups. The guards and the first and check digit patterns keep full
        // height.
        g2d.fillRect((10 * this.narrowBarWidth), -drawPosY, (35 * this.narrowBarWidth), (2 * drawPosY + 1));
        g2d.fillRect((50 * this.narrowBarWidth), -drawPosY, (35 * this.narrowBarWidth), (2 * drawPosY + 1));
        g2d.setColor(this.foreground);
        charLayout.draw(g2d, drawPosX, drawPosY);
        layout = measurer.getLayout(1, 6);
        width = (int)layout.getBounds().getWidth();
        // Digits 1 to 5 are centred in their 35-module span; a wider group starts at the span's
        // left edge.
        drawPosX = (10 * this.narrowBarWidth) + ((width < (35 * this.narrowBarWidth)) ? ((35 * this.narrowBarWidth) - width) / 2 : 0);
        layout.draw(g2d, drawPosX, drawPosY);
        layout = measurer.getLayout(6, 11);
        width = (int)layout.getBounds().getWidth();
        drawPosX = (50 * this.narrowBarWidth) + ((width < (35 * this.narrowBarWidth)) ? ((35 * this.narrowBarWidth) - width) / 2 : 0);
        layout.draw(g2d, drawPosX, drawPosY);
        layout = measurer.getLayout(11, 12);
        // The check digit goes 2 pixels right of the 95-module symbol.
        drawPosX = (95 * this.narrowBarWidth) + 2;
        layout.draw(g2d, drawPosX, drawPosY);
        g2d.setColor(prevColor);
    }

    protected static char computeCheckDigit(String digits) {
        int sum = 0;
        int val = 0;
        int len = digits.length();
        for (int i = 0; (i < len); i++) {
            // Even offsets from the right weigh 3 and odd ones 1, e.g. "00000000001" sums 1×3 = 3
            // and returns '7'.
            if ((i % 2 == 0)) {
                val = (3 * ((digits.charAt((len - i - 1)) - 48)));
                sum = sum + val;
            } else {
                sum = (sum + ((digits.charAt((len - i - 1)) - 48)));
            }
        }
        int rem = (sum % 10);
        // A sum already divisible by 10 gives check digit 0 rather than 10.
        if ((rem != 0)) {
            rem = (10 - rem);
        }
        return (char)(48 + rem);
    }

    protected final void padDigits() {
        short count = 0;
        String paddedDigits = "";
        char c = 0;
        // Drops non-digits, keeps the first 11 digits and pads with '0', e.g. "12a3" becomes
        // "12300000000".
        for (int i = 0; (i < text.length()); i++) {
            c = text.charAt(i);
            if ((((c >= 48) && (c <= 57)))) {
                count = ((short)(count + 1));
                paddedDigits += c;
                if ((count >= this.digitCount)) {
                    break;
                }
            }
        }
        text = paddedDigits;
        for (int i = count; (i < this.digitCount); i++) {
            text+= '0';
        }
    }
}
