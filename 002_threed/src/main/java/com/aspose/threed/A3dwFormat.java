/*
 * Describes the web scene format. It hands out fresh load options, save options, an A3dwExporter
 * and an ObjectLookup for the format. onLoad adds the instance to a detector list, and detect
 * reports the format only when a non-null header matches the "A3DW" marker through
 * ValueHelpers.compareBytes; otherwise it returns null.
 */
package com.aspose.threed;

import java.util.ArrayList;

/**
 * Web scene format
 */
final class A3dwFormat extends FileFormatHandler implements FormatProvider, FormatDetector, ImportSupport {
    public A3dwFormat()
    {
        super(FileFormatType.ASPOSE3D_WEB);
    }

    @Override
    public final TextureExporter createLoader(FileFormat format) {
        return new A3dwExporter();
    }

    @Override
    public final Importer getImporter(FileFormat format) {
        return new ObjectLookup();
    }

    @Override
    public final SaveOptions createSaveOptions(FileFormat format) {
        return new SaveOptions(format);
    }

    @Override
    public final LoadOptions createLoadOptions(FileFormat format) {
        return new LoadOptions(format);
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> formats) {
        // Appends this same instance, so calling onLoad twice on one list adds it twice.
        formats.add(this);
    }

    @Override
    public final FileFormat detect(String fileName, byte[] header) {
        // check the magic in the header
        if (header != null && ValueHelpers.compareBytes(header, "A3DW", 4) == 0) {
            return FileFormat.ASPOSE3D_WEB;
        }
        return null;
    }
}
