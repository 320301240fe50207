/*
 * Builds the dictionary of a PDF 3D annotation from a rectangle, model bytes and save options.
 * toDictionary wraps the model bytes in a stream object numbered by the document. It then
 * assembles a view dictionary of background colour, render mode and lighting scheme from the
 * options. The annotation links to both the stream and the view by indirect reference.
 */
package com.aspose.threed;

import java.io.IOException;

final class Pdf3DAnnotation extends PdfAnnotation
{
    private Rect bounds = new Rect();

    private byte[] contents;

    private PdfSaveOptions options;

    public Pdf3DAnnotation(Rect bounds, byte[] model, PdfSaveOptions options)
    {
        this.bounds.copyFrom(bounds);
        this.contents = model;
        this.options = options;
    }

    @Override
    public final PdfDictionary toDictionary(PdfDocumentReader document)
            throws IOException
    {
        PdfDictionary dict = new PdfDictionary(PdfName.annotKey);
        dict.put(PdfName.subtype, PdfName.threeD);
        // The rectangle is written through rectToArray in left, top, width, height order.
        dict.put(PdfName.rect, PdfStreamBuilder.rectToArray(this.bounds));
        dict.put(PdfName.contents, "3D model");
        //reference the 3d stream
        PdfStream stream = document.parseStreamObject(this.contents);
        // The model stream is marked with a U3D subtype and a 3D type, and gets an empty array
        // under vaKey.
        stream.dictionary.put(PdfName.subtype, PdfName.u3d);
        stream.dictionary.put(PdfName.typeKey, PdfName.threeD);
        stream.dictionary.put(PdfName.vaKey, new PdfArray());
        // getOrCreateRef gives the stream an object number if it has none yet.
        dict.put(PdfName.threeDD, document.getOrCreateRef(stream));


        PdfDictionary viewDict = new PdfDictionary(PdfName.threeDView);
        PdfDictionary background = new PdfDictionary(PdfName.threeDBackground);
        background.put(PdfName.subtype, PdfName.scKey);
        background.put(PdfName.eaKey, true);
        Vector3 bcolor = options.getBackgroundColor();
        // The background colour is written as the x, y, z components of the option's vector.
        background.put(PdfName.colorKey, new PdfArray(bcolor.x, bcolor.y, bcolor.z));
        viewDict.put(PdfName.bgKey, background);

        PdfDictionary rm = new PdfDictionary(PdfName.threeDRenderMode);
        // The render mode and lighting scheme names are taken from the enum values' toString text.
        rm.put(PdfName.subtype, new PdfName(options.getRenderMode().toString()));
        rm.put(PdfName.alternateColor, vectorToArray(options.getAuxiliaryColor()));
        rm.put(PdfName.fontColor, vectorToArray(options.getFaceColor()));
        viewDict.put(PdfName.rmKey, rm);

        PdfDictionary lighting = new PdfDictionary(PdfName.threeDLightingScheme);
        lighting.put(PdfName.subtype, new PdfName(options.getLightingScheme().toString()));
        viewDict.put(PdfName.lsKey, lighting);

        dict.put(PdfName.threeDV, document.getOrCreateRef(viewDict));
        return dict;
    }

    /**
     * Writes a colour as the DeviceRGB name followed by the vector's x, y and z.
     */
    private static PdfArray vectorToArray(Vector3 v)
    {
        return new PdfArray(PdfName.deviceRgb, v.x, v.y, v.z);
    }
}
