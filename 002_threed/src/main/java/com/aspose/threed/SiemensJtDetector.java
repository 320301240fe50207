/*
 * Detects JT files from header bytes alone, ignoring the filename; it returns null unless a
 * version parses, else a binary SIEMENSJT format.
 */
package com.aspose.threed;

final class SiemensJtDetector implements FormatDetector
{
    @Override
    public final FileFormat detect(String filename, byte[] header)
    {
        Version version;
        if ((version = ElementTypes.parseVersion(header)) == null)
        {
            return null;
        }

        return new FileFormat(FileFormatType.SIEMENSJT, version, FileContentType.BINARY);
    }
}
