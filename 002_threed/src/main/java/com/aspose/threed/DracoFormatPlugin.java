package com.aspose.threed;

import java.util.ArrayList;

/**
 * Registers the Draco detector and supplies a new importer or exporter on each request.
 */
final class DracoFormatPlugin extends FileFormatHandler implements FormatProvider, ImportSupport{

    public DracoFormatPlugin() {
        super(FileFormatType.DRACO);
    }

    @Override
    public final Importer getImporter(FileFormat format) {
        return new DracoImporter();
    }


    @Override
    public final TextureExporter createLoader(FileFormat format) {
        return new DracoExporter();
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors) {
        detectors.add(new DracoFormatDetector());
    }
}
