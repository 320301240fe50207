/*
 * Registers itself as the detector for VRML 1.0 ASCII files and imports them with
 * InventorSceneParser.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class VrmlLoader extends FileFormatHandler
        implements FormatDetector, ImportSupport {
    public VrmlLoader() {
        super(FileFormatType.VRML);
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> formats) {
        formats.add(this);
    }

    @Override
    public final FileFormat detect(String path, byte[] header) {
        // Compares the first 16 header bytes with the signature text and returns null for any
        // other header.
        if (ValueHelpers.compareBytes(header, "#VRML V1.0 ascii", 16) == 0) {
            return FileFormat.VRML;
        }
        return null;
    }

    @Override
    public final Importer getImporter(FileFormat format) {
        return new InventorSceneParser();
    }
}
