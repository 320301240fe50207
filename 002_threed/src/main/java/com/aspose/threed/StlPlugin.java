package com.aspose.threed;

import java.util.ArrayList;

/**
 * The plugin class to register STL format handler to the system.
 */
final class StlPlugin extends FileFormatHandler implements FormatProvider, ImportSupport {
    public static final AxisSystem axisSystem = new AxisSystem(CoordinateSystem.RIGHT_HANDED, Axis.Z_AXIS, Axis.Y_AXIS);

    public StlPlugin() {
        super(FileFormatType.STL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors) {
        detectors.add(new StlFormatDetector());
    }

    /// <summary>
    /// Return the importer instance if the current format type supports import
    /// </summary>
    @Override
    public final Importer getImporter(FileFormat fileFormat) {
        // ASCII content gets a ByteUtils importer; every other content type gets StlImporter.
        return fileFormat.getContentType() == FileContentType.ASCII ?
                new ByteUtils() :
                new StlImporter();
    }

    /// <summary>
    /// Return the exporter instance if the current format type supports export
    /// </summary>
    @Override
    public final TextureExporter createLoader(FileFormat fileFormat) {
        // Same content-type split as getImporter: StlSceneWriter for ASCII, StlExporter otherwise.
        return fileFormat.getContentType() == FileContentType.ASCII ?
                new StlSceneWriter() : new StlExporter();
    }

    /// <summary>
    /// Create export options for current format type.
    /// </summary>
    @Override
    public final SaveOptions createSaveOptions(FileFormat fileFormat) {
        // The content type is passed on so the options match the chosen variant.
        return new StlSaveOptions(fileFormat.getContentType());
    }

    /// <summary>
    /// Create import options for current format type.
    /// </summary>
    @Override
    public final LoadOptions createLoadOptions(FileFormat fileFormat) {
        return new StlLoadOptions(fileFormat.getContentType());
    }
}
