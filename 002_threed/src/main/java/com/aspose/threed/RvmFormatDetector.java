package com.aspose.threed;

final class RvmFormatDetector implements FormatDetector
{
    @Override
    public final FileFormat detect(String fileName, byte[] header)
    {
        int bomLength = ValueHelpers.bomLength(header);
        if (ValueHelpers.compareBytes(header, bomLength, "HEAD", 0, 4) == 0)
            return FileFormat.RVM_TEXT;
        if (ValueHelpers.compareAt(header, "", 16) == 0)
            return FileFormat.RVM_BINARY;
        return null;
    }
}
