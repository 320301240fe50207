/*
 * Converts a length in a GraphicsUnit to whole pixels at the given DPI.
 */
package com.aspose.barcode;

final class UnitConverter {
    /**
     * The int cast truncates toward zero, and an unlisted unit returns the measure unchanged. For
     * example, 10 points at 96 DPI give 960 / 72 ≈ 13.3, returned as 13.
     */
    public static int toPixels(int srcUnit, int dpi, float measure) {
        float result = 0;
        switch (srcUnit) {
            case GraphicsUnit.DISPLAY:
                result = (measure * dpi) / 75;
                break;
            case GraphicsUnit.INCH:
                result = measure * dpi;
                break;
            case GraphicsUnit.MILIMETER:
                result = (measure * dpi) / 25.4f;
                break;
            case GraphicsUnit.POINT:
                result = (measure * dpi) / 72;
                break;
            case GraphicsUnit.DOCUMENT:
                result = (measure * dpi) / 300;
                break;
            default:
                result = measure;
                break;
        }
        return (int) result;
    }
}
