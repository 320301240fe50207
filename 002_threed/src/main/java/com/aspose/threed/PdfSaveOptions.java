package com.aspose.threed;

/**
 * Save options for PDF: the scene goes into a 3D annotation as U3D, and these settings give the
 * annotation's default view.
 */
public class PdfSaveOptions extends SaveOptions {
    static final ArrayFactory<PdfSaveOptions> pdfSaveOptionsFactory = new ArrayFactory<PdfSaveOptions>() {
        @Override
        public Class<PdfSaveOptions> elementType() {
            return PdfSaveOptions.class;
        }

        @Override
        public Object newElement() {
            return new PdfSaveOptions();
        }
    };

    private PdfRenderMode renderMode = PdfRenderMode.SOLID;
    private PdfLightingScheme lightingScheme = PdfLightingScheme.ARTWORK;
    private Vector3 backgroundColor = new Vector3(1, 1, 1);
    private Vector3 faceColor = new Vector3(1, 1, 1);
    private Vector3 auxiliaryColor = new Vector3(0, 0, 0);
    private boolean flipCoordinateSystem;
    private boolean embedTextures;

    public PdfSaveOptions() {
        super(FileFormat.PDF);
    }

    public PdfRenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(PdfRenderMode value) {
        this.renderMode = value;
    }

    public PdfLightingScheme getLightingScheme() {
        return lightingScheme;
    }

    public void setLightingScheme(PdfLightingScheme value) {
        this.lightingScheme = value;
    }

    public Vector3 getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Vector3 value) {
        this.backgroundColor = value;
    }

    /** Face color, used by render modes that draw faces in one color. */
    public Vector3 getFaceColor() {
        return faceColor;
    }

    public void setFaceColor(Vector3 value) {
        this.faceColor = value;
    }

    /** Auxiliary color, used by render modes that draw edges or bounding boxes. */
    public Vector3 getAuxiliaryColor() {
        return auxiliaryColor;
    }

    public void setAuxiliaryColor(Vector3 value) {
        this.auxiliaryColor = value;
    }

    public boolean getFlipCoordinateSystem() {
        return flipCoordinateSystem;
    }

    public void setFlipCoordinateSystem(boolean value) {
        this.flipCoordinateSystem = value;
    }

    public boolean getEmbedTextures() {
        return embedTextures;
    }

    public void setEmbedTextures(boolean value) {
        this.embedTextures = value;
    }
}
