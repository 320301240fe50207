/*
 * Reads one FBX stream into the context's scene. ASCII files get a text reader; all others get a
 * binary reader whose encoding comes from the options, with UTF-8 as the fallback argument. An
 * FbxSceneReader then walks the whole document.
 */
package com.aspose.threed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class FbxImporter implements Importer {
    public FbxImporter(FileFormat format)
    {
    }

    @Override
    public final void importInto(ImportContext ctx) throws IOException {
        Charset charset = ctx.getOptions().resolveEncoding(StandardCharsets.UTF_8);
        FbxReaderBase reader = ctx.getOptions().fileFormat.getContentType() == FileContentType.ASCII ? new FbxAsciiReader() : new FbxBinaryReader(charset);
        reader.attach(ctx.getStream());
        SceneBuilder builder = SceneBuilder.create(ctx.getScene(), ctx.getOptions());
        FbxSceneReader sceneReader = new FbxSceneReader(reader, ctx.getScene(), ctx.getOptions(), builder);
        sceneReader.readDocument();
    }
}
