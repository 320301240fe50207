/*
 * Load options shared by USD-family formats, adding lenient, embedTextures and a debugMode that
 * starts true. copyFrom takes the base settings, and copies all three flags only when the source
 * is another instance of this class.
 */
package com.aspose.threed;

class UsdLoadOptionsBase extends LoadOptions
{
    boolean lenient;
    boolean embedTextures;

    public final boolean getDebugMode()
    {
        return debugMode;
    }

    private boolean debugMode;

    public UsdLoadOptionsBase()
    {
        this(FileFormat.USD);
    }

    public UsdLoadOptionsBase(FileFormat format)

    {
        super(format);

        debugMode = true;
    }

    @Override
    final void copyFrom(IOConfig config)
    {
        super.copyFrom(config);
        UsdLoadOptionsBase rhs = config instanceof UsdLoadOptionsBase ? (UsdLoadOptionsBase) config : null;
        if (rhs != null)
        {
            this.lenient = rhs.lenient;
            this.embedTextures = rhs.embedTextures;
            {
                this.debugMode = rhs.debugMode;
            }
        }
    }
}
