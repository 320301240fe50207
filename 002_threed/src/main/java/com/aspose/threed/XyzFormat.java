/*
 * Recognises XYZ point files by content and adds itself to the detector list in onLoad. detect
 * decodes the buffer as US-ASCII, skips leading blank tokens and requires one line of three
 * numbers, each optionally followed by a comma; it returns FileFormat.XYZ or null.
 */
package com.aspose.threed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

final class XyzFormat extends FileFormatHandler implements FormatProvider, FormatDetector, ImportSupport {
    public XyzFormat() {
        super(FileFormatType.XYZ);
    }

    @Override
    public final TextureExporter createLoader(FileFormat format) {
        return new ObjWriter();
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> formats) {
        formats.add(this);
    }

    @Override
    public final Importer getImporter(FileFormat fileFormat) {
        return new XyzImporter();
    }

    @Override
    public final FileFormat detect(String fileName, byte[] buffer) throws IOException, ParseException {
        String str = StandardCharsets.US_ASCII.decode(ByteBuffer.wrap(buffer)).toString();
        XyzTokenizer t = new XyzTokenizer(new BufferedReader(new StringReader(str)), false);
        while (t.accept(1))
            ; // skip empty lines
        if (!t.accept(2))
            return null;
        t.accept(3);
        // The first two values must stay on one line, and a line break is required only after the
        // third. For example, 1 2 3 followed by a line break passes, 1 2 followed by a line break
        // and then 3 fails here, and a first line without a final line break fails at the third
        // check.
        if (!XyzFormat.checkLineEnd(t, false))
            return null;
        if (!t.accept(2))
            return null;
        t.accept(3);
        if (!XyzFormat.checkLineEnd(t, false))
            return null;
        if (!t.accept(2))
            return null;
        t.accept(3);
        if (!XyzFormat.checkLineEnd(t, true))
            return null;
        return FileFormat.XYZ;
    }

    /**
     * Reads the next type-1 (whitespace) token and passes when the presence of a carriage return
     * or line feed in it matches expectNewLine; returns false when no such token follows.
     */
    public static boolean checkLineEnd(XyzTokenizer t, boolean expectNewLine) throws IOException, ParseException {
        TokenParser.Token tk = new TokenParser.Token();
        if (!t.acceptToken(1, tk))
            return false;
        String val = tk.toString();
        if (expectNewLine == (val.indexOf('\r') >= 0 || val.indexOf('\n') >= 0))
            return true;
        return false;
    }
}
