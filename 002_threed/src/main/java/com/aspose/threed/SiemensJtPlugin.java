/*
 * Registers a SiemensJtDetector for content detection. It returns a JtFileImporter only for major
 * versions 8 and 9; other versions get null, which FormatRegistry.getImporter turns into an
 * IllegalArgumentException.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class SiemensJtPlugin extends FileFormatHandler implements ImportSupport {
    public SiemensJtPlugin() {
        super(FileFormatType.SIEMENSJT);
    }


    @Override
    public final Importer getImporter(FileFormat format) {
        if (format.getVersion().getMajor() == 8 || format.getVersion().getMajor() == 9) {
            return new JtFileImporter();
        }
        return null;
    }


    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors) {
        detectors.add(new SiemensJtDetector());
    }
}
