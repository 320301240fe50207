/*
 * Plugs the FBX format into the loader: onLoad adds an FBX detector, getImporter and createLoader
 * return a reader or writer only when FbxUtil has a version handler for the format's version, and
 * the option factories build FBX load and save options.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class FbxFormatPlugin extends FileFormatHandler implements FormatProvider, ImportSupport
{
    public FbxFormatPlugin()
    {
        super(FileFormatType.FBX);
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors) {
        detectors.add(new FbxFormatDetector());
    }

    @Override
    public final Importer getImporter(FileFormat format) {
        FbxNameMapperBase nameMapper = FbxUtil.findVersionHandler(format.getVersion());
        return nameMapper != null ? new FbxImporter(format) : null;
    }

    @Override
    public final TextureExporter createLoader(FileFormat format) {
        FbxNameMapperBase nameMapper = FbxUtil.findVersionHandler(format.getVersion());
        // A writer also needs the handler's writable flag; a handler with writable false gives
        // null.
        return nameMapper != null && nameMapper.writable ? new WriterSettings(format) : null;
    }

    @Override
    public final LoadOptions createLoadOptions(FileFormat type) throws ImportException {
        return new FbxLoadOptions(type);
    }

    @Override
    public final SaveOptions createSaveOptions(FileFormat type) {
        return new FbxSaveOptions();
    }
}
