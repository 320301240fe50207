/*
 * Registers the RVM format for detection, import and export, choosing the text or binary reader
 * and writer by the format's content type. ASCII gets the text classes and any other content type
 * gets the binary ones. Save options keep the requested content type, while load options do not
 * depend on it.
 */
package com.aspose.threed;

import java.util.ArrayList;

/**
 * Registers the RVM format (AVEVA plant models), text and binary: detection, import and export.
 */
final class RvmPlugin extends FileFormatHandler implements FormatProvider, ImportSupport {
    public RvmPlugin() {
        super(FileFormatType.RVM);
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors) {
        detectors.add(new RvmFormatDetector());
    }

    @Override
    public final Importer getImporter(FileFormat format) {
        // The importer owns the chosen reader, so the same importer class serves both content
        // types.
        return new RvmImporter(format.getContentType() == FileContentType.ASCII ? new RvmTextReader() : new BinaryChunkReader());
    }

    @Override
    public final TextureExporter createLoader(FileFormat format) {
        return new RvmExporter(format.getContentType() == FileContentType.ASCII ? new RvmTextWriter() : new RvmBinaryWriter());
    }

    @Override
    public final SaveOptions createSaveOptions(FileFormat format) {
        return new RvmSaveOptions(format.getContentType());
    }

    @Override
    public final LoadOptions createLoadOptions(FileFormat format) {
        // The format argument is ignored, because one options class covers text and binary files.
        return new RvmLoadOptions();
    }
}
