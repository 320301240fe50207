/*
 * Connects the PDF format to loading: onLoad adds a PDF detector to the list. Each importer or
 * loader request returns a new object, whatever format is passed in.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class PdfFormatSupport extends FileFormatHandler implements FormatProvider, ImportSupport
{
    public PdfFormatSupport()
    {
        super(FileFormatType.PDF);
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors)
    {
        detectors.add(new PdfFormatDetector());
    }

    @Override
    public final Importer getImporter(FileFormat format)
    {
        return new PdfSceneLoader();
    }

    @Override
    public final TextureExporter createLoader(FileFormat format)
    {
        return new PdfExporter();
    }
}
