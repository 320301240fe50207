/*
 * Registers the 3MF file format and its handlers. It adds the 3MF import plugin on save and
 * creates the 3MF importer, the default Microsoft3MFSaveOptions and the ThreeMfWriter used for
 * export. It also exposes a right-handed axis system built from the Z and Y axes.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class ThreeMfFormat extends FileFormatHandler implements FormatProvider, ImportSupport
{
    public static final AxisSystem axisSystem = new AxisSystem(CoordinateSystem.RIGHT_HANDED, Axis.Z_AXIS, Axis.Y_AXIS);

    public ThreeMfFormat()
    {
        super(FileFormatType.MICROSOFT3MF);
    }

    @Override
    public final void onSave(ArrayList<FormatLoader> loaders)
    {
        loaders.add(new Microsoft3MFImportPlugin());
    }

    @Override
    public final Importer getImporter(FileFormat ff)
    {
        return new ThreeMfImporter();
    }

    @Override
    public final SaveOptions createSaveOptions(FileFormat ff)
    {
        return new Microsoft3MFSaveOptions();
    }

    @Override
    public final TextureExporter createLoader(FileFormat ff)
    {
        return new ThreeMfWriter();
    }
}
