/*
 * Text alignment codes: left 0, right 1, center 2.
 */
package com.aspose.barcode;

public class TextAlign {
    public final static int LEFT = 0;
    public final static int RIGHT = 1;
    public final static int CENTER = 2;

    public TextAlign() {
    }
}
