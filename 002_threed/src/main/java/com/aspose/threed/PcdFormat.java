package com.aspose.threed;

final class PcdFormat extends FileFormatHandler implements FormatProvider, FormatDetector, ImportSupport
{
    public PcdFormat()
    {
        super(FileFormatType.PCD);
    }
    
    /**
     Adds this format's detector to the given list.
     
     @param formatDetectors the list of format detectors.
    */
    @Override
    public final void onLoad(java.util.ArrayList<com.aspose.threed.FormatDetector> formatDetectors)
    {
        formatDetectors.add(this);
    }
    
    /**
    Creates an exporter for the given file format.
    
    @param formatId The target file format Id.
    
    @return An exporter instance.
    */
    @Override
    public final TextureExporter createLoader(FileFormat formatId)
    {
        return new PcdExporter();
    }
    
    /**
    Creates an importer for the given file format.
    
    @param formatId The target file format Id.
    
    @return An importer instance.
    */
    @Override
    public final Importer getImporter(FileFormat formatId)
    {
        return new PcdImporter();
    }
    
    /**
    Detect the potential file type of the input.
    
    @param fileName An optional value for the name of the file to read. This value can be null.
    
    @param raw An optional value for the raw data to read. This value can be null.
    
    @return returns null if this detector is not for the given input. Otherwise the detected potential file format.
    */
    @Override
    public final FileFormat detect(String fileName, byte[] raw)
    {
        if (raw == null && fileName != null)
        {
            String ext;
            if ((ext = PathUtils.getExtension(fileName)).compareToIgnoreCase(".pcd") == 0)
            {
                return FileFormat.PCD;
            }
            } else if (raw != null)
        {
            int startOffset = 0;
            if (raw[0] == '#')
            {
                // Skip comments
                int lineDelimiterIndex = indexOfByte(raw, (byte)'\n');
                int lineDelimiterIndex2 = indexOfByte(raw, (byte)'\r');
                if (lineDelimiterIndex == -1 && lineDelimiterIndex2 == -1)
                    return null;
                if (lineDelimiterIndex == -1)
                    lineDelimiterIndex = Integer.MAX_VALUE;
                if (lineDelimiterIndex2 == -1)
                    lineDelimiterIndex2 = Integer.MAX_VALUE;
                // Start right after the first line delimiter
                startOffset = Math.min(lineDelimiterIndex, lineDelimiterIndex2) + 1;
            }
            if (ValueHelpers.compareBytes(raw, startOffset, "VERSION ", 0, 8) == 0)
            {
                return FileFormat.PCD;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first occurrence of needle in haystack, or -1 if it is not found
     *
     * @param haystack array to search
     * @param needle byte to find
     * @return index of the byte, or -1
     */
    public static int indexOfByte(byte[] haystack, byte needle) {
        for (int index = 0, length = haystack.length; index < length; index++)
            if (haystack[index] == needle)
                return index;
        return -1;
    }
}
