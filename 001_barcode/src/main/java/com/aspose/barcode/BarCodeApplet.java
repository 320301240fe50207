package com.aspose.barcode;

import java.applet.Applet;
import java.awt.Graphics;

/**
 * Applet that renders a barcode, for testing its appearance.
 */
public final class BarCodeApplet extends Applet {
    private static final long serialVersion = 1L;
    protected BarCodeBuilder builder = null;

    /**
     * Initialization of the barcode and the license
     * 
     */
    public final void init() {
        // get license
        License lic = new License();
        // Any failure is swallowed, so the applet still starts.
        try {
            lic.setLicense("c:\\Aspose.Total.Java.lic");
        } catch (Exception ex) {
        }

        if (builder == null) {
            builder = new BarCodeBuilder();
        }
    }

    /**
     * Renders a new default barcode.
     */
    public final void paint(Graphics g) {
        // A fresh default builder is used on each paint, not the one created in init.
        BarCodeBuilder b = new BarCodeBuilder();
        b.render(g);
    }
}
