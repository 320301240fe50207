/*
 * Recognizes PDF input by an ASCII "%PDF-" header in the first eight bytes, falling back to a
 * ".pdf" file extension in any letter case; anything else yields null.
 */
package com.aspose.threed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class PdfFormatDetector implements FormatDetector
{
    public static String readPdfVersion(byte[] data)
    {
        // Needs more than 8 bytes; the version is the text after "%PDF-", e.g. "%PDF-1.7" gives
        // "1.7".
        if (data == null || data.length <= 8)
            return null;
        String header = StandardCharsets.US_ASCII.decode(ByteBuffer.wrap(data, 0, 8)).toString();
        if (!header.startsWith("%PDF-"))
            return null;
        return header.substring(5);
    }

    @Override
    public final FileFormat detect(String filename, byte[] header)
    {
        if (header != null)
        {
            String pdfVersion = PdfFormatDetector.readPdfVersion(header);
            if (pdfVersion != null)
            {
                return FileFormat.PDF;
            }
        }
        if (filename != null && filename.length() != 0)
        {
            if (filename.toLowerCase().endsWith(".pdf"))
            {
                return FileFormat.PDF;
            }
        }
        return null;
    }
}
