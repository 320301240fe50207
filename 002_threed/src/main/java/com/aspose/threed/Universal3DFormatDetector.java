/*
 * Reports Universal 3D only when at least ten leading bytes are given and the first four read as
 * the format's magic integer.
 */
package com.aspose.threed;

final class Universal3DFormatDetector implements FormatDetector
{

    @Override
    public final FileFormat detect(String filePath, byte[] firstBytes)
    {
        if (firstBytes.length < 10)
            return null;
        int magic;
        if ((magic = BinaryReader.readInt(firstBytes, 0)) == 0x00443355)
        {
            return FileFormat.UNIVERSAL3D;
        }
        return null;
    }
}
