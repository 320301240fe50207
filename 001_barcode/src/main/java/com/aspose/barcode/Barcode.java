/*
 * Renders one-dimensional barcodes: a subclass's encode fills a ModuleBuffer with module codes,
 * and draw replays that buffer as filled rectangles and can then write the text underneath. draw
 * runs encode, drawBars and drawText in that order. drawBars leaves the Graphics2D origin just
 * below the bars, so drawText lays out from y 0, and draw then restores the caller's transform.
 * calculateSize replays the same buffer to measure the symbol and caches the result. It also
 * overwrites the width and height fields that drawText uses for centring. draw calls encode on
 * every call, so each subclass's encode returns early once encoder is set.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

abstract class Barcode {
    protected Font font = new Font("Serif", Font.PLAIN, 10);
    protected boolean showText = true;
    protected String text = null;
    protected int barHeight = 80;
    protected int narrowBarWidth = 4;
    protected int wideBarWidth = 8;
    /**
     * Null until a subclass's encode runs; draw and calculateSize treat null as an encoding
     * failure.
     */
    protected ModuleBuffer encoder = null;
    /**
     * Filled only by calculateSize when showText is set, so it is null before that.
     */
    protected Dimension textSize = null;
    /**
     * Set by the first calculateSize that has an encoder and returned unchanged afterwards, even
     * if text or bar widths later change.
     */
    private Dimension cachedSize = null;

    /**
     * Default layout width until calculateSize replaces it with the first bar row's width;
     * drawText wraps and centres lines within it.
     */
    protected int width = 100;
    protected int height = 100;
    protected AttributedString attributedText;
    protected Color foreground = Color.BLACK;

    public Barcode() {
    }

    /**
     * Null or empty text, a null font or colour, and non-positive widths or heights keep the field
     * defaults; wideBarWidth is not set here.
     */
    public Barcode(String text, Font font, Color foreground, boolean showText, int narrowBarWidth, int barHeight) {
        if (((text != null) && (text.length() > 0))) {
            this.text = text;
        }
        if ((font != null)) {
            this.font = font;
        }
        this.showText = showText;
        if ((narrowBarWidth > 0)) {
            this.narrowBarWidth = narrowBarWidth;
        }
        if ((barHeight > 0)) {
            this.barHeight = barHeight;
        }
        if ((foreground != null)) {
            this.foreground = foreground;
        }
    }

    public final void draw(Graphics2D g2d) {
        encode();
        if ((this.encoder == null)) {
            g2d.drawString("encoder error", 10, 30);
            return;
        }
        java.awt.geom.AffineTransform savedTransform = g2d.getTransform();
        // Bars are filled in whatever colour the Graphics2D already holds; only drawText switches
        // to foreground.
        drawBars(g2d);
        if (showText) {
            drawText(g2d);
        }
        g2d.setTransform(savedTransform);
    }

    protected final void drawBars(Graphics2D g2d) {
        int barWidth = 0;
        int spaceWidth = 0;
        int x = 0;
        int prevWidth = 0;
        int rowY = 0;
        int prevX = 0;
        int rowX = 0;
        this.encoder.reset();
        byte module;
        // 1/2: narrow/wide bar, 5/6: narrow/wide space, 7: start of a new row
        while ((((module = this.encoder.nextModule())) > 0)) {
            switch (module) {
                case 1:
                    rowX += this.narrowBarWidth;
                    prevWidth += this.narrowBarWidth;
                    break;
                case 2:
                    rowX += this.wideBarWidth;
                    prevWidth += this.wideBarWidth;
                    break;
                // A space ends the current run of bars and fills it as one rectangle from prevX,
                // so adjacent bar modules merge. With narrow 4 and wide 8, modules 1,1,5,2 fill x
                // 0 to 8, move prevX to 12, and the wide bar is filled at 12 after the loop.
                case 5:
                    if ((prevWidth > 0)) {
                        g2d.fillRect(prevX, rowY, prevWidth, this.barHeight);
                        prevWidth = 0;
                    }
                    rowX += this.narrowBarWidth;
                    prevX = rowX;
                    break;
                case 6:
                    if ((prevWidth > 0)) {
                        g2d.fillRect(prevX, rowY, prevWidth, this.barHeight);
                        prevWidth = 0;
                    }
                    rowX += this.wideBarWidth;
                    prevX = rowX;
                    break;
                // A row break flushes the pending bar and starts the next row one barHeight lower
                // at x 0.
                case 7:
                    if ((prevWidth > 0)) {
                        g2d.fillRect(prevX, rowY, prevWidth, this.barHeight);
                        prevWidth = 0;
                    }
                    prevX = 0;
                    rowX = 0;
                    rowY += this.barHeight;
                    break;
                default:
                    break;
            }
        }
        if ((prevWidth > 0)) {
            g2d.fillRect(prevX, rowY, prevWidth, this.barHeight);
        }
        // Counts a last row that held modules but had no row break after it, so the translate
        // lands below that row.
        if ((rowX != 0)) {
            rowY += this.barHeight;
        }
        // Leaves the origin below the last bar row so drawText starts there. draw restores the
        // caller's transform afterwards.
        g2d.translate(0, rowY);
    }

    protected void drawText(Graphics2D g2d) {
        AttributedString displayText = TextMetrics.createAttributedString(text, font);
        AttributedCharacterIterator paragraph = displayText.getIterator();
        int paragraphStart = paragraph.getBeginIndex();
        int paragraphEnd = paragraph.getEndIndex();
        FontRenderContext frc = g2d.getFontRenderContext();
        LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);

        lineMeasurer.setPosition(paragraphStart);
        float drawPosX = 0;
        // Lines start 2 pixels below the bars and each moves down by its ascent only, matching
        // TextMetrics.measureText apart from that 2-pixel start.
        int drawPosY = 2;
        TextLayout layout = null;
        java.awt.Color prevColor = g2d.getColor();
        g2d.setColor(this.foreground);
        while ((lineMeasurer.getPosition() < paragraphEnd)) {
            layout = lineMeasurer.nextLayout(width);
            drawPosY = (int) (drawPosY + layout.getAscent());
            int lineWidth = (int)layout.getBounds().getWidth();
            // Narrower lines are centred with integer halving, e.g. width 100 and a 61-pixel line
            // gives x 19; lines at least as wide as width start at 0.
            drawPosX = ((lineWidth < width) ? (float)((width - lineWidth) / 2) : (float)0);
            layout.draw(g2d, drawPosX, drawPosY);
        }
        g2d.setColor(prevColor);
    }

    public void encode() {
    }

    public final Dimension calculateSize(Graphics2D g2d) {
        if ((this.cachedSize != null)) {
            return this.cachedSize;
        }
        if ((this.encoder == null)) {
            encode();
        }
        // An encoder that refused the text leaves no modules; draw then writes its error text in
        // the default size.
        if ((this.encoder == null)) {
            return new Dimension(width, height);
        }
        this.width = 0;
        this.height = 0;
        byte module;
        int rowcount = -1;
        int rowNo = 0;
        this.encoder.reset();
        while ((((module = this.encoder.nextModule())) > 0)) {
            // Modules 1, 3, 4 and 5 add the narrow width and 2 and 6 the wide width; the scan
            // stops at the first row break, so width is that of the first row only.
            if ((((module == 4)
                        || ((module == 3)
                        || (module == 1)))
                        || (module == 5))) {
                this.width += this.narrowBarWidth;
            } else if (((module == 2)
                        || (module == 6))) {
                this.width += this.wideBarWidth;
            } else if ((module == 7)) {
                // The read position just past the break, i.e. one row's modules plus the break
                // itself.
                rowcount = this.encoder.getCount();
                break;
            }
        }
        this.encoder.reset();
        int rowsTotal = 1;
        if ((rowcount >= 0)) {
            // Assumes equal rows: two rows of 9 modules and one break give length 19, rowcount 10
            // and (19 + 1) / 10 = 2 rows.
            rowsTotal = ((this.encoder.getLength() + 1) / rowcount);
        }
        this.height = (rowsTotal * this.barHeight);
        if (showText) {
            AttributedString displayText = TextMetrics.createAttributedString(text, font);
            // Text wraps at the bar width just computed, and its measured height is added below
            // the bars.
            this.textSize = TextMetrics.measureText(displayText, width, g2d);
            if ((this.textSize != null)) {
                this.height += this.textSize.height;
            }
        }
        this.cachedSize = new Dimension(width, height);
        return this.cachedSize;
    }
}
