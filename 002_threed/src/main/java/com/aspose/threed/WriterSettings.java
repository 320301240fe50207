/*
 * Writes a scene in the format given at construction. Options of another type are copied into new
 * FbxSaveOptions, and a binary or ASCII FBX writer is chosen by the format's content type and
 * version. An ExportContext then exports the scene, and try-with-resources closes the writer even
 * when the export fails.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

final class WriterSettings extends TextureExporter
{
    private FileFormat format;

    public WriterSettings(FileFormat format)
    {
        this.format = format;
    }

    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws IOException {
        FbxSaveOptions fbxOptions;
        if (!((fbxOptions = options instanceof FbxSaveOptions ? (FbxSaveOptions) options : null) != null))
            (fbxOptions = new FbxSaveOptions(options.fileFormat)).copyFrom(options);
        
        try (FbxWriter writer = this.format.getContentType() == FileContentType.BINARY ? new BinaryNodeWriter(stream, this.format.getVersion(), fbxOptions) : new FbxAsciiWriter(stream, this.format.getVersion(), fbxOptions))
        {
            (new ExportContext(this.format.getVersion(), writer, this)).exportScene(scene, fbxOptions, writer);
        }
    }
}
