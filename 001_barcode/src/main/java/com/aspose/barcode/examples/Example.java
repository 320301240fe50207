package com.aspose.barcode.examples;

import com.aspose.barcode.BarCodeBuilder;
import com.aspose.barcode.Symbology;

/**
 * Writes a barcode image: Example SYMBOLOGY TEXT OUTPUT.png, where SYMBOLOGY names a Symbology
 * constant (e.g. CODE128, CODE39STANDARD, UPCA) and the file extension picks the image format.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: Example SYMBOLOGY TEXT OUTPUT.png");
            System.exit(2);
        }
        int symbology = Symbology.class.getField(args[0].toUpperCase()).getInt(null);
        new BarCodeBuilder(symbology, args[1]).save(args[2]);
        System.out.println("wrote " + args[2]);
    }
}
