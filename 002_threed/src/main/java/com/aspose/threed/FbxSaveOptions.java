package com.aspose.threed;

/**
 * Save options for FBX files.
 */
public class FbxSaveOptions extends SaveOptions {
    private boolean reusePrimitiveMesh;

    /**
     * Saves as binary FBX 7.4.
     */
    public FbxSaveOptions() {
        this(FileFormat.FBX7400_BINARY);
    }

    /**
     * @param format the FBX version and content type to write
     */
    public FbxSaveOptions(FileFormat format) {
        super(format);
    }

    /**
     * Gets whether meshes made from the same primitive are written once and shared.
     */
    public boolean getReusePrimitiveMesh() {
        return reusePrimitiveMesh;
    }

    /**
     * Sets whether meshes made from the same primitive are written once and shared.
     */
    public void setReusePrimitiveMesh(boolean value) {
        this.reusePrimitiveMesh = value;
    }
}
