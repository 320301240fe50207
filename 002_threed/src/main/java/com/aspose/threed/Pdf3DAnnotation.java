package com.aspose.threed;

import java.io.IOException;

/**
 * Annotation that embeds a 3D model stream plus a default view whose background, render mode and
 * lighting come from the save options.
 */
final class Pdf3DAnnotation extends PdfAnnotation
{
    private Rect bounds = new Rect();

    private byte[] contents;

    private PdfSaveOptions options;

    public Pdf3DAnnotation(Rect bounds, byte[] model, PdfSaveOptions options)
    {
        // Bounds are copied into a private Rect, so later changes to the caller's rect do not move
        // the annotation.
        this.bounds.copyFrom(bounds);
        this.contents = model;
        this.options = options;
    }

    @Override
    public final PdfDictionary toDictionary(PdfDocumentReader document)
            throws IOException
    {
        PdfDictionary dict = new PdfDictionary(PdfName.ANNOT);
        dict.put(PdfName.SUBTYPE, PdfName.THREE_D);
        dict.put(PdfName.RECT, PdfStreamBuilder.rectToArray(this.bounds));
        dict.put(PdfName.CONTENTS, "3D model");
        //reference the 3d stream
        PdfStreamObject2 stream = document.parseStreamObject(this.contents);
        // The model bytes become a new stream object, which getOrCreateRef below registers in the
        // document.
        stream.dictionary.put(PdfName.SUBTYPE, PdfName.U3D);
        stream.dictionary.put(PdfName.TYPE, PdfName.THREE_D);
        stream.dictionary.put(PdfName.VIEWS, new PdfArray());
        dict.put(PdfName.THREE_D_DATA, document.getOrCreateRef(stream));


        PdfDictionary viewDict = new PdfDictionary(PdfName.THREE_D_VIEW);
        PdfDictionary background = new PdfDictionary(PdfName.THREE_D_BACKGROUND);
        background.put(PdfName.SUBTYPE, PdfName.SC);
        background.put(PdfName.ENTIRE_ANNOTATION, true);
        Vector3 bcolor = options.getBackgroundColor();
        // Background colour writes x, y, z as the three components with no colour-space name,
        // unlike vectorToArray.
        background.put(PdfName.COLOR, new PdfArray(bcolor.x, bcolor.y, bcolor.z));
        viewDict.put(PdfName.BACKGROUND, background);

        PdfDictionary rm = new PdfDictionary(PdfName.THREE_D_RENDER_MODE);
        // Render mode and lighting subtypes are names taken from the enum's toString, so renaming
        // those constants changes the written output.
        rm.put(PdfName.SUBTYPE, new PdfName(options.getRenderMode().toString()));
        rm.put(PdfName.AUXILIARY_COLOR, vectorToArray(options.getAuxiliaryColor()));
        rm.put(PdfName.FACE_COLOR, vectorToArray(options.getFaceColor()));
        viewDict.put(PdfName.RENDER_MODE, rm);

        PdfDictionary lighting = new PdfDictionary(PdfName.THREE_D_LIGHTING_SCHEME);
        lighting.put(PdfName.SUBTYPE, new PdfName(options.getLightingScheme().toString()));
        viewDict.put(PdfName.LIGHTING_SCHEME, lighting);

        dict.put(PdfName.VIEW, document.getOrCreateRef(viewDict));
        return dict;
    }

    /**
     * Prefixes the three components with DeviceRGB, e.g. (1, 0, 0) gives [DeviceRGB 1 0 0].
     */
    private static PdfArray vectorToArray(Vector3 v)
    {
        return new PdfArray(PdfName.DEVICE_RGB, v.x, v.y, v.z);
    }
}
