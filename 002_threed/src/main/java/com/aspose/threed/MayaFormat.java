/*
 * Handles the Maya format family. It registers itself as a format detector, recognises ASCII and
 * binary samples, and returns the importer that fits the detected content type.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

final class MayaFormat extends FileFormatHandler implements FormatDetector, ImportSupport {
    private CommandTable reader;

    public MayaFormat() {
        super(FileFormatType.MAYA);
        // Any exception thrown while building the CommandTable is rethrown wrapped in
        // RuntimeException.
        try {
            this.reader = new CommandTable();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every ASCII reader from this handler shares its single CommandTable. Formats other than the
     * two Maya variants yield null.
     */
    @Override
    public final Importer getImporter(FileFormat format) {
        if ((format.getFileFormatType() == FileFormatType.MAYA) && (format.getContentType() == FileContentType.ASCII)) {
            return new MayaAsciiReader(this.reader);
        }

        if ((format.getFileFormatType() == FileFormatType.MAYA) && (format.getContentType() == FileContentType.BINARY)) {
            return new MayaImporter();
        }

        return null;
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> container) {
        container.add(this);
    }

    /**
     * The sample is first lexed as UTF-8 text. If Token.contains accepts the first token for
     * "requires" or "file", the sample counts as ASCII before any magic number is checked.
     */
    @Override
    public final FileFormat detect(String sample, byte[] binarySample) throws IOException {
        MemoryStream stream = new MemoryStream(binarySample);
        Lexer lexer = new Lexer(stream, StandardCharsets.UTF_8);
        Token token = lexer.nextToken();
        if (Token.contains(token, "requires") || Token.contains(token, "file")) {
            return FileFormat.MAYAASCII;
        }
        // Big-endian read of the first four bytes; samples shorter than four bytes are not recognised.
        if (binarySample.length < 4) {
            return null;
        }
        // Masking with 0xFF stops sign extension: without it, a last byte of 0xF0 would OR
        // 0xFFFFFFF0 into the result. Bytes 12 34 56 78 (hex) give 0x12345678.
        int magicNumber = (((0xFF & binarySample[0]) << 24) | ((0xFF & binarySample[1]) << 16) | ((0xFF & binarySample[2]) << 8) | (0xFF & binarySample[3]));
        if (magicNumber == 0x464F5238 || magicNumber == 0x464F5234) {
            return FileFormat.MAYA_BINARY;
        }
        return null;
    }
}
