/*
 * Holds a colour as separate red, green and blue ints, built from raw components or from an AWT
 * Color that it also keeps. Five static instances cover red, green, blue, black and white.
 * fromName and getName convert between those five names and exact component values. toAwtColor and
 * toRgbInt convert back to an AWT Color or a packed 24-bit value.
 */
package com.aspose.barcode;

import java.awt.Color;

final class RgbColor {
    private int red;
    private int green;
    private int blue;
    private java.awt.Color color;

    public static RgbColor WHITE;
    public static RgbColor BLACK;
    public static RgbColor RED;
    public static RgbColor GREEN;
    public static RgbColor BLUE;

    static {
        WHITE = new RgbColor(255, 255, 255);
        BLACK = new RgbColor(0, 0, 0);
        RED = new RgbColor(255, 0, 0);
        GREEN = new RgbColor(0, 255, 0);
        BLUE = new RgbColor(0, 0, 255);
    }

    private RgbColor(int r, int g, int b) {
        this.red = r;
        this.green = g;
        this.blue = b;
    }

    /**
     * toAwtColor returns the kept Color as is, so its alpha survives even though the component
     * fields drop it.
     */
    public RgbColor(java.awt.Color c) {
        this.color = c;
        this.red = c.getRed();
        this.green = c.getGreen();
        this.blue = c.getBlue();
    }

    private boolean matchesRgb(int r, int g, int b) {
        if ((((this.red == r)
                    && (this.green == g))
                    && (this.blue == b))) {
            return true;
        } else {
            return false;
        }
    }

    private boolean equalsColor(RgbColor c) {
        if ((((this.red == c.getRed())
                    && (this.green == c.getGreen()))
                    && (this.blue == c.getBlue()))) {
            return true;
        } else {
            return false;
        }
    }

    private static RgbColor fromName(String str) {
        // Matching ignores case; a name outside the five gives null, and a null argument throws
        // NullPointerException at toLowerCase.
        str = str.toLowerCase();
        if (str.equals("red")) {
            return new RgbColor(255, 0, 0);
        }
        if (str.equals("green")) {
            return new RgbColor(0, 255, 0);
        }
        if (str.equals("blue")) {
            return new RgbColor(0, 0, 255);
        }
        if (str.equals("black")) {
            return new RgbColor(0, 0, 0);
        }
        if (str.equals("white")) {
            return new RgbColor(255, 255, 255);
        } else {
            return null;
        }
    }

    public final int getBlue() {
        return this.blue;
    }

    private Color toAwtColor() {
        if ((this.color != null)) {
            return this.color;
        }
        // A colour built from components gets a new opaque Color on each call.
        return new Color(this.red, this.green, this.blue);
    }

    public final int getGreen() {
        return this.green;
    }

    private int toRgbInt() {
        // Packs as 0xRRGGBB, e.g. red 255, green 128, blue 0 gives 0xFF8000; the mask keeps only
        // the low 24 bits.
        int val = this.blue;
        val |= (this.green << 8);
        val |= (this.red << 16);
        val &= 16777215;
        return val;
    }

    public final int getRed() {
        return this.red;
    }

    private String getName() {
        // Only exact component matches are named; anything else returns null.
        if (((this.red == 255)
                    && ((this.green == 0)
                    && (this.blue == 0)))) {
            return "red";
        }
        if (((this.red == 0)
                    && ((this.green == 255)
                    && (this.blue == 0)))) {
            return "green";
        }
        if (((this.red == 0)
                    && ((this.green == 0)
                    && (this.blue == 255)))) {
            return "blue";
        }
        if (((this.red == 0)
                    && ((this.green == 0)
                    && (this.blue == 0)))) {
            return "black";
        }
        if (((this.red == 255)
                    && ((this.green == 255)
                    && (this.blue == 255)))) {
            return "white";
        }
        return null;
    }
}
