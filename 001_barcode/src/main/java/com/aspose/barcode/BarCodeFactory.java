/*
 * Maps the builder's symbology to one concrete Barcode class and constructs it with the builder's
 * text, font, colour and visibility settings. Every length passed on is first turned into whole
 * pixels by UnitConverter.toPixels, using the builder's graphics unit, with widths at the
 * horizontal DPI and bar heights at the vertical DPI. Depending on the symbology, the constructor
 * also receives the checksum flag, a converted wide bar width, a Code 128 set, or Codabar start
 * and stop symbols.
 */
package com.aspose.barcode;

final class BarCodeFactory {
    /**
     * Reads the resolution and unit once and reuses them in every case. Each conversion truncates:
     * an X dimension of 0.5 millimetres at 300 DPI gives 0.5 × 300 / 25.4 ≈ 5.9, which is passed
     * as 5 pixels.
     */
    public static Barcode create(BarCodeBuilder builder) {
        Barcode barcode = null;
        // Horizontal DPI applies to bar widths and vertical DPI to bar height, so a non-square
        // resolution scales each axis separately.
        int horizontalDpi = builder.getResolution().getDpiX();
        int verticalDpi = builder.getResolution().getDpiY();
        int graphicsUnit = builder.getGraphicsUnit();

        switch (builder.getSymbology()) {
            case Symbology.UPCA:
                barcode = new UpcABarcode(builder.getCodeText(), builder.getCodeTextFont(),
                        builder.getCodeTextColor(), builder.getCodeTextVisible(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getXDimension()),
                        UnitConverter.toPixels(graphicsUnit, verticalDpi, builder.getBarHeight()));
                break;
            case Symbology.UPCE:
                // UpcE extends UpcABarcode and takes the same arguments, with no checksum flag and
                // no wide bar width.
                barcode = new UpcE(builder.getCodeText(), builder.getCodeTextFont(),
                        builder.getCodeTextColor(), builder.getCodeTextVisible(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getXDimension()),
                        UnitConverter.toPixels(graphicsUnit, verticalDpi, builder.getBarHeight()));
                break;
            case Symbology.MSI:
                // This class takes no wide bar width, unlike the one built for Symbology.INTERLEAVED2OF5.
                barcode = new MsiBarcode(builder.getCodeText(), builder.getCodeTextFont(),
                        builder.getCodeTextColor(), builder.getCodeTextVisible(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getXDimension()),
                        UnitConverter.toPixels(graphicsUnit, verticalDpi, builder.getBarHeight()),
                        builder.getEnableChecksum());
                break;
            case Symbology.INTERLEAVED2OF5:
                // The wide width is the ratio times the X dimension in source units, converted
                // once. With ratio 3 and 0.5 mm at 300 DPI that is 1.5 mm, or 17 pixels, not 3 × 5
                // = 15 taken from the already truncated narrow width.
                barcode = new Interleaved2of5BarCode(builder.getCodeText(), builder.getCodeTextFont(),
                        builder.getCodeTextColor(), builder.getCodeTextVisible(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getXDimension()),
                        UnitConverter.toPixels(graphicsUnit, verticalDpi, builder.getBarHeight()),
                        builder.getEnableChecksum(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getWideNarrowRatio() * builder.getXDimension()));
                break;
            case Symbology.CODE128:
                // Only this class receives the builder's Code 128 set, along with the checksum
                // flag.
                barcode = new Code128Encoder(builder.getCodeText(), builder.getCodeTextFont(),
                        builder.getCodeTextColor(), builder.getCodeTextVisible(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getXDimension()),
                        UnitConverter.toPixels(graphicsUnit, verticalDpi, builder.getBarHeight()),
                        builder.getEnableChecksum(), builder.getCode128Set());
                break;
            case Symbology.CODE93EXTENDED:
            // Both values build Code93.
            case Symbology.CODE93STANDARD:
                barcode = new Code93(builder.getCodeText(), builder.getCodeTextFont(),
                        builder.getCodeTextColor(), builder.getCodeTextVisible(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getXDimension()),
                        UnitConverter.toPixels(graphicsUnit, verticalDpi, builder.getBarHeight()),
                        builder.getEnableChecksum());
                break;
            case Symbology.CODE39EXTENDED:
                // The extended value builds Code39 and the standard value builds Code39Barcode;
                // both get the same arguments, including the converted wide bar width.
                barcode = new Code39(builder.getCodeText(), builder.getCodeTextFont(),
                        builder.getCodeTextColor(), builder.getCodeTextVisible(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getXDimension()),
                        UnitConverter.toPixels(graphicsUnit, verticalDpi, builder.getBarHeight()),
                        builder.getEnableChecksum(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getWideNarrowRatio() * builder.getXDimension()));
                break;
            case Symbology.CODE39STANDARD:
                barcode = new Code39Barcode(builder.getCodeText(), builder.getCodeTextFont(),
                        builder.getCodeTextColor(), builder.getCodeTextVisible(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getXDimension()),
                        UnitConverter.toPixels(graphicsUnit, verticalDpi, builder.getBarHeight()),
                        builder.getEnableChecksum(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getWideNarrowRatio() * builder.getXDimension()));
                break;
            case Symbology.CODABAR:
                // Codabar receives the builder's start and stop symbols in place of a wide bar
                // width.
                barcode = new CodabarBarCode(builder.getCodeText(), builder.getCodeTextFont(),
                        builder.getCodeTextColor(), builder.getCodeTextVisible(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getXDimension()),
                        UnitConverter.toPixels(graphicsUnit, verticalDpi, builder.getBarHeight()),
                        builder.getEnableChecksum(),
                        builder.getCodabarStartSymbol(), builder.getCodabarStopSymbol());
                break;
            case Symbology.STANDARD2OF5:
                // Standard2of5Barcode keeps its own wide width unless this converted value is positive.
                barcode = new Standard2of5Barcode(builder.getCodeText(), builder.getCodeTextFont(),
                        builder.getCodeTextColor(), builder.getCodeTextVisible(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getXDimension()),
                        UnitConverter.toPixels(graphicsUnit, verticalDpi, builder.getBarHeight()),
                        builder.getEnableChecksum(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getWideNarrowRatio() * builder.getXDimension()));
                break;
            case Symbology.CODE11:
                // Code 11 gets the checksum flag but no wide bar width.
                barcode = new Code11Barcode(builder.getCodeText(), builder.getCodeTextFont(),
                        builder.getCodeTextColor(), builder.getCodeTextVisible(),
                        UnitConverter.toPixels(graphicsUnit, horizontalDpi, builder.getXDimension()),
                        UnitConverter.toPixels(graphicsUnit, verticalDpi, builder.getBarHeight()),
                        builder.getEnableChecksum());
                break;
        }
        // Stays null when the symbology has no case in the switch.
        return barcode;
    }

}
