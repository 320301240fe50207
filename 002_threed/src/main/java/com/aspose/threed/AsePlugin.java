/*
 * Registers ASE support: every import request gets a new AseImporter, and onLoad adds an ASE
 * format detector to the caller's list.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class AsePlugin extends FileFormatHandler implements ImportSupport {
    public AsePlugin() {
        super(FileFormatType.ASE);
    }

    @Override
    public final Importer getImporter(FileFormat format) {
        return new AseImporter();
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> r) {
        r.add(new AseFormatReader());
    }

}
