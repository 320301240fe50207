/*
 * Registers the X format: it adds an XFormatDetector on load, builds XLoadOptions from the
 * detected content type, and returns a new XImporter each time, so importer state is never shared
 * between loads.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class XFormatProvider extends FileFormatHandler implements ImportSupport {
    public XFormatProvider() {
        super(FileFormatType.X);
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors) {
        detectors.add(new XFormatDetector());
    }

    @Override
    public final LoadOptions createLoadOptions(FileFormat fileFormat) {
        return new XLoadOptions(fileFormat.getContentType()); 
    }

    @Override
    public final Importer getImporter(FileFormat fileFormat) {
        return new XImporter(); 
    }
}
