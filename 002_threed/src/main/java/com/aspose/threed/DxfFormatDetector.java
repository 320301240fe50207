/*
 * Decides whether input is DXF. When header bytes are given, the decision rests on them alone:
 * after skipping group code 999 records, the first group must be code 0 with "SECTION", or the
 * result is null. The file name is consulted only when header is null, and its extension must
 * equal ".dxf" exactly.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class DxfFormatDetector implements FormatDetector
{

    @Override
    public final FileFormat detect(String filename, byte[] header) throws IOException {
        if (header != null)
        {
            try (MemoryStream ms = new MemoryStream(header)){
                DxfReader reader = new DxfReader(ms, StandardCharsets.UTF_8, true);

                do
                {
                    reader.advance();
                } while (reader.getGroupCode() == 999);
                if (!reader.matches(0, "SECTION"))
                {
                    return null;
                }

                return FileFormat.DXF;
            }
        }

        if (filename != null && filename.length() != 0)
        {

            if (FileExtensions.getExtension(filename).compareTo(".dxf") == 0)
            {
                return FileFormat.DXF;
            }
        }

        return null;
    }
}
