package com.aspose.threed;

/**
 * The class provides a way to control the import behaviour of the FBX importer.
 */
public class FbxLoadOptions extends LoadOptions
{
    /**
     * Whether the built-in global settings are kept.
     */
    static final ArrayFactory<FbxLoadOptions> fbxLoadOptionsFactory = new ArrayFactory<FbxLoadOptions>() {
        @Override
        public Class<FbxLoadOptions> elementType() {
            return FbxLoadOptions.class;
        }

        @Override
        public Object newElement() {
            return new FbxLoadOptions();
        }
    };

    private boolean keepBuiltinGlobalSettings;

    public boolean getKeepBuiltinGlobalSettings()
    {
        return keepBuiltinGlobalSettings;
    }

    public void setKeepBuiltinGlobalSettings(boolean value)
    {
        keepBuiltinGlobalSettings = value;
    }

    /**
     * Load the scene file with the compatible mode.
     */
    private boolean compatibleMode;
    public boolean getCompatibleMode()
    {
        return this.compatibleMode;
    }

    public void setCompatibleMode(boolean value)
    {
        compatibleMode = value;
    }

    /**
     * Create an instance of {@link FbxLoadOptions}
     *
     * @param format The file format.
     * @throws ImportException If the format is not FBX.
     */
    public FbxLoadOptions(FileFormat format) throws ImportException
    {
        super(format);
        // The base constructor runs first. A null format then fails here with a
        // NullPointerException, and a non-FBX format fails with ImportException.
        if (format.getFileFormatType() != FileFormatType.FBX)
        {
            throw new ImportException("The format must be a valid FBX format");
        }
    }

    /**
     * Create An instance of {@link FbxLoadOptions}
     */
    public FbxLoadOptions()
    {
        // No format is given, so the FBX check is skipped.
        super(null);
    }
}
