package com.aspose.threed;

/**
 * 3MF Save Options
 */
public class Microsoft3MFSaveOptions extends SaveOptions {
    public boolean getEnableCompression() {
        return enableCompression;
    }

    public void setEnableCompression(boolean value) {
        this.enableCompression = value;
    }

    private boolean enableCompression = true;

    public boolean getBuildAll() {
        return buildAll;
    }

    public void setBuildAll(boolean value) {
        this.buildAll = value;
    }

    private boolean buildAll = true;

    public Microsoft3MFSaveOptions() {
        // Compression and buildAll both start out true.
        super(FileFormat.MICROSOFT3MF);
    }

    @Override
    final void copyFrom(IOConfig config) {
        // Only enableCompression is taken from another 3MF options object.
        super.copyFrom(config);
        if (config instanceof Microsoft3MFSaveOptions) {
            setEnableCompression(((Microsoft3MFSaveOptions) (config)).getEnableCompression());
        }
    }
}
