/*
 * Builds a single-font AttributedString and measures it with the same line wrapping that
 * Barcode.drawText uses.
 */
package com.aspose.barcode;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Hashtable;

final class TextMetrics {
    /**
     * The whole string gets one font; AttributedString throws IllegalArgumentException for an
     * empty string with a non-empty attribute map.
     */
    public static AttributedString createAttributedString(String str, Font font) {
        Hashtable attributeMap = new Hashtable();
        attributeMap.put(TextAttribute.FONT, font);
        return new AttributedString(str, attributeMap);
    }

    public static Dimension measureText(AttributedString attributedText, int width, Graphics2D g2d) {
        int maxWidth = 0;
        AttributedCharacterIterator paragraph = attributedText.getIterator();
        int paragraphStart = paragraph.getBeginIndex();
        int paragraphEnd = paragraph.getEndIndex();
        FontRenderContext frc = g2d.getFontRenderContext();
        LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
        int drawPosY = 0;
        TextLayout layout = null;
        lineMeasurer.setPosition(paragraphStart);
        // Height is the sum of line ascents, without descent or leading; width is the widest
        // line's bounds, truncated to int.
        while ((lineMeasurer.getPosition() < paragraphEnd)) {
            layout = lineMeasurer.nextLayout(width);
            drawPosY = (int) (drawPosY + layout.getAscent());
            int adv = (int)layout.getBounds().getWidth();
            maxWidth = ((maxWidth > adv) ? maxWidth : adv);
        }
        return new Dimension(maxWidth, drawPosY);
    }
}
