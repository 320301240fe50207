/*
 * Holds fixed narrow and wide bar widths and a scale factor.
 */
package com.aspose.barcode;

final class BarcodeConstants {

    public static final int NARROW_WIDTH = 2;

    public static final int WIDE_WIDTH = 4;

    public static final float SCALE_FACTOR = (float)0.5;
}
