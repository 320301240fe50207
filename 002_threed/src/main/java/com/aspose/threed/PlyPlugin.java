/*
 * Registers PLY support: it contributes a content detector and hands out a new importer or
 * exporter on each request. It also creates PLY-specific load and save options, building the save
 * options from the requested format's content type.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class PlyPlugin extends FileFormatHandler implements FormatProvider, ImportSupport {
    /**
     * PlyImporter assigns this to every scene it reads.
     */
    public static final AxisSystem DEFAULT_AXIS_SYSTEM = new AxisSystem(CoordinateSystem.LEFT_HANDED,
            Axis.NEGATIVE_Y_AXIS, Axis.Z_AXIS);

    public PlyPlugin() {
        super(FileFormatType.PLY);
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors) {
        detectors.add(new PlyFormatDetector());
    }

    @Override
    public final Importer getImporter(FileFormat fileFormat) {
        return new PlyImporter();
    }

    @Override
    public final TextureExporter createLoader(FileFormat fileFormat) {
        return new PlyExporter();
    }

    @Override
    public final LoadOptions createLoadOptions(FileFormat format) {
        return new PlyLoadOptions();
    }

    @Override
    public final SaveOptions createSaveOptions(FileFormat format) {
        return new PlySaveOptions(format.getContentType());
    }
}
