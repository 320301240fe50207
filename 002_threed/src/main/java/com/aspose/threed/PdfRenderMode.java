package com.aspose.threed;

/**
 * Render mode of the 3D view in a PDF; toString gives the PDF name written in the view's RM
 * dictionary.
 */
public enum PdfRenderMode {
    SOLID("Solid"), SOLID_WIREFRAME("SolidWireframe"), TRANSPARENT("Transparent"),
    TRANSPARENT_WIREFRAME("TransparentWireframe"), BOUNDING_BOX("BoundingBox"),
    TRANSPARENT_BOUNDING_BOX("TransparentBoundingBox"), TRANSPARENT_BOUNDING_BOX_OUTLINE("TransparentBoundingBoxOutline"),
    WIREFRAME("Wireframe"), SHADED_WIREFRAME("ShadedWireframe"), HIDDEN_WIREFRAME("HiddenWireframe"),
    VERTICES("Vertices"), SHADED_VERTICES("ShadedVertices"), ILLUSTRATION("Illustration"),
    SOLID_OUTLINE("SolidOutline"), SHADED_ILLUSTRATION("ShadedIllustration");

    private final String pdfName;

    PdfRenderMode(String pdfName) {
        this.pdfName = pdfName;
    }

    @Override
    public String toString() {
        return pdfName;
    }
}
