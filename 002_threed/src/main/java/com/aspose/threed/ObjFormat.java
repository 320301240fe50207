/*
 * Plugs Wavefront OBJ into the format registry. On load it adds an OBJ detector to the list. Each
 * factory method returns a new importer, exporter, save options or load options and ignores its
 * FileFormat argument.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class ObjFormat extends FileFormatHandler
        implements FormatProvider, ImportSupport {
    /**
     * Right-handed axis system built from the Y axis and the negative Z axis, shared by all users
     * of this class.
     */
    public static final AxisSystem defaultAxisSystem = new AxisSystem(CoordinateSystem.RIGHT_HANDED, Axis.Y_AXIS, Axis.NEGATIVE_Z_AXIS);

    public ObjFormat() {
        super(FileFormatType.WAVEFRONTOBJ);
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> formats) {
        formats.add(new ObjFormatDetector());
    }

    @Override
    public final Importer getImporter(FileFormat format) {
        return new ObjImporter();
    }

    @Override
    public final TextureExporter createLoader(FileFormat format) {
        return new ObjExporter();
    }

    @Override
    public final SaveOptions createSaveOptions(FileFormat format) {
        return new ObjSaveOptions();
    }

    @Override
    public final LoadOptions createLoadOptions(FileFormat format) {
        return new ObjLoadOptions();
    }
}
