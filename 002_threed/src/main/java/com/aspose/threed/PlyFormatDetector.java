package com.aspose.threed;

final class PlyFormatDetector implements FormatDetector
{



    @Override
    public final FileFormat detect( String filename,  byte[] bytes)
    {
        // More than four bytes are required, though only the first four are compared against "ply"
        // and a line break.
        if (bytes != null && bytes.length > 4)
        {
            if (bytes[0] == 'p' && bytes[1] == 'l' && bytes[2] == 'y' && (bytes[3] == '\n' || bytes[3] == '\r')) return FileFormat.PLY;
        }

        // If no bytes have been specified, test the file extension instead.
        if (bytes == null && filename != null && filename.endsWith(".ply")) return FileFormat.PLY;

        // null means the input is not recognized as PLY.
        return null;
    }
}
