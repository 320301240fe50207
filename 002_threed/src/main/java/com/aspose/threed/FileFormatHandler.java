package com.aspose.threed;

import java.util.ArrayList;

/** 
 The base class that support format loading and saving.

*/
abstract class FileFormatHandler
{
    /**
     * Set once by the constructor and never changed afterwards.
     */
    private FileFormatType format;

    /** 
     Gets the kind of the file format.

    */
    public final FileFormatType getFormat()
    {
        return format;
    }

    protected FileFormatHandler(FileFormatType type)
    {
        format = type;
    }

    /** 
     Callback method for listing the format loaders.

     @param streams List of format loaders that could be modified.

    */
    public void onSave(ArrayList<FormatLoader> streams)
    {
    }

    /** 
     Callback method for listing the format detectors.

     @param streams List of format detectors that could be modified.

    */
    public void onLoad(ArrayList<FormatDetector> streams)
    {
    }

    /** 
     Create the SaveOptions with given file format.

     @param fileFormat The file format
     @return SaveOptions

    */
    public SaveOptions createSaveOptions(FileFormat fileFormat)
    {
        // The default gives generic options for the format. Subclasses override this to return
        // their own options type.
        return new SaveOptions(fileFormat);
    }

    /** 
     Create the LoadOptions with given file format.

     @param fileFormat The file format
     @return LoadOptions

    */
    public LoadOptions createLoadOptions(FileFormat fileFormat) throws ImportException {
        // The loading counterpart of createSaveOptions. Overrides may throw ImportException.
        return new LoadOptions(fileFormat);
    }
}
