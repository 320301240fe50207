/*
 * Recognises RVM by its leading HEAD tag, either as text after an optional BOM or in binary form,
 * where each letter fills a big-endian 32-bit word.
 */
package com.aspose.threed;

final class RvmFormatDetector implements FormatDetector
{
    @Override
    public final FileFormat detect(String fileName, byte[] header)
    {
        int bomLength = ValueHelpers.bomLength(header);
        if (ValueHelpers.compareBytes(header, bomLength, "HEAD", 0, 4) == 0)
            return FileFormat.RVM_TEXT;
        if (ValueHelpers.compareBytes(header, "\0\0\0H\0\0\0E\0\0\0A\0\0\0D", 16) == 0)
            return FileFormat.RVM_BINARY;
        return null;
    }
}
