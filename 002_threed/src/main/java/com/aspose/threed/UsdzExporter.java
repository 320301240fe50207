/*
 * Builds a USDZ archive. The scene is first written as binary USD into memory and stored as the
 * entry "main.usdc". Then each texture recorded by the scene writer is added under its recorded
 * name. Every entry gets an extra field sized so that its data starts on a 64-byte boundary of the
 * output stream.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

final class UsdzExporter extends TextureExporter {
    private ZipWriter archive;
    private Stream output;
    private UsdSceneWriter usdcWriter;
    @Override
    public final void writeScene(Scene scene, Stream output, SaveOptions options) throws Exception {
        this.output = output;
        try(ZipWriter zipArchive = new ZipWriter(output)) {
            this.archive = zipArchive;
            writeEntry("main.usdc", exportUsdc(scene, options));
            // textures is read only after exportUsdc has run the scene writer.
            for (Tuple2 textureInfo : this.usdcWriter.textures) {
                Texture texture = (Texture) textureInfo.getSecond();
                byte[] buf = texture.getContent();
                // Textures with no embedded content are looked up by file name and base name
                // through the save options' file system; any texture still without bytes is
                // skipped.
                if (buf == null
                    && texture.getFileName() != null
                    && options.getFileSystem() != null) {
                    {
                        Stream input = options.getFileSystem().openFirstExisting(options, texture.getFileName(), PathUtils.getBaseName(texture.getFileName()));
                        if (input != null) buf = StreamUtils.readAll(input, true);
                    }
                }
                if (buf == null) continue;
                writeEntry((String) textureInfo.getFirst(), buf);
            }
        }
    }

    private void writeEntry(String name, byte[] content) throws IOException {
        this.archive.writeEntry(name,content,false, alignPadding(name, this.output));
    }

    /**
     * A local file header is 30 bytes plus the name, so the data would start at position + 30 +
     * name length. The padding is an extra field that moves that start to a multiple of 64.
     * Example: at position 0 with "main.usdc", end is 39 and the remainder 39, so the padding is
     * 25 bytes and the stored length 21.
     */
    private static byte[] alignPadding(String namestr, Stream output) throws IOException {
        byte[] padding;
        long currentPosition = output.seek(0L, 1);
        long end = currentPosition + 30 + namestr.length();
        int remainder = (int) (end & 63);

        // no padding needed
        if (remainder == 0) return null;
        long paddingsize = 64 - remainder;
        // the extra field needs at least its 4-byte header
        if (paddingsize < 4) paddingsize += 64;
        padding = new byte[(int) paddingsize];
        // The stored length leaves out the 4-byte header and is written low byte first.
        paddingsize -= 4;

        // The first two bytes are the extra field's fixed identifier.
        padding[0] = (byte)0x86;
        if (padding.length > 1) padding[1] = 0x19;
        if (padding.length > 2) padding[2] = (byte)(paddingsize & 0x000000FF);
        if (padding.length > 3) padding[3] = (byte)(paddingsize >> 8);
        return padding;
    }

    private byte[] exportUsdc(Scene scene, SaveOptions options) throws Exception {
        try(MemoryStream buf = new MemoryStream()){
            this.usdcWriter.writeScene(scene, buf, options);
            return buf.toArray();
        }
    }

    public UsdzExporter(){
        try {
            this.usdcWriter = new UsdSceneWriter();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
