/*
 * Registers Blender support: onLoad adds this handler to the detector list, getImporter returns a
 * new BlendImporter, and detect recognizes a header that starts with "BLENDER" or with gzip's
 * magic bytes. The ".blend" path extension is checked only when no header is given.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class BlenderFormat extends FileFormatHandler implements FormatDetector, ImportSupport {
    public BlenderFormat() {
        super(FileFormatType.BLENDER);
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors) {
        detectors.add(this);
    }

    @Override
    public final Importer getImporter(FileFormat format) {
        return new BlendImporter();
    }

    @Override
    public final FileFormat detect(String path, byte[] header) {
        if (header != null) {
            if (ValueHelpers.compareBytes(header, "BLENDER", 7) == 0) {
                return FileFormat.BLENDER;
            }
            // gzip-compressed file
            if (header[0] == 0x1F && header[1] == (byte) 0x8B && header[2] == 0x08) {
                return FileFormat.BLENDER;
            }
        } else if (path != null && path.endsWith(".blend")) {
            return FileFormat.BLENDER;
        }
        return null;
    }
}
