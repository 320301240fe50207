package com.aspose.threed;

/**
 * Lighting scheme of the 3D view in a PDF; toString gives the PDF name written in the view's LS
 * dictionary.
 */
public enum PdfLightingScheme {
    ARTWORK("Artwork"), NONE("None"), WHITE("White"), DAY("Day"), NIGHT("Night"), HARD("Hard"),
    PRIMARY("Primary"), BLUE("Blue"), RED("Red"), CUBE("Cube"), CAD("CAD"), HEADLAMP("Headlamp");

    private final String pdfName;

    PdfLightingScheme(String pdfName) {
        this.pdfName = pdfName;
    }

    @Override
    public String toString() {
        return pdfName;
    }
}
