/*
 * Base for symbologies that encode text. It stores whether a check digit is used, taken from
 * showChecksum, and a checkDigit string that subclasses such as Interleaved2of5BarCode fill in.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;

abstract class TextBarCode extends Barcode {
    protected boolean checksum = true;
    protected String checkDigit = "";

    public TextBarCode(String tCode, Font tFont, Color tForegroundColor,
            boolean showText, int codeLocation, int align, boolean showChecksum) {
        super(tCode, tFont, tForegroundColor, showText, codeLocation, align);
        checksum = showChecksum;
    }

}
