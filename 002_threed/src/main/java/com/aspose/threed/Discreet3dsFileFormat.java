/*
 * Registers the Discreet 3DS format: onLoad adds its detector to the shared detector list. Each
 * factory method returns a new 3DS importer, exporter, load options or save options object and
 * ignores the format argument.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class Discreet3dsFileFormat extends FileFormatHandler implements FormatProvider, ImportSupport
{
    public Discreet3dsFileFormat()
    {
        super(FileFormatType.DISCREET3DS);
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> handlers)
    {
        handlers.add(new Discreet3dsFormatDetector());
    }

    @Override
    public final Importer getImporter(FileFormat format)
    {
        return new Discreet3dsImporter();
    }

    @Override
    public final TextureExporter createLoader(FileFormat format)
    {
        return new Discreet3dsExporter();
    }

    @Override
    public final LoadOptions createLoadOptions(FileFormat format)
    {
        return new Discreet3dsLoadOptions();
    }

    @Override
    public final SaveOptions createSaveOptions(FileFormat format)
    {
        return new Discreet3dsSaveOptions();
    }
}
