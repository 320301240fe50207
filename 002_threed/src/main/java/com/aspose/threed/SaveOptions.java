package com.aspose.threed;

/**
 * The base class of the options for saving a scene.
 */
public class SaveOptions extends IOConfig {
    private boolean exportTextures;

    protected SaveOptions(FileFormat fileFormat) {
        super(fileFormat);
    }

    /**
     * Whether the textures the scene uses are copied beside the saved file (default false).
     */
    public boolean getExportTextures() {
        return exportTextures;
    }

    public void setExportTextures(boolean value) {
        this.exportTextures = value;
    }
}
