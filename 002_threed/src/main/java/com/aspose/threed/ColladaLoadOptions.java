package com.aspose.threed;

/**
 * Load options for COLLADA.
 */
public class ColladaLoadOptions extends LoadOptions {
    /**
     * Initializes a new instance of the {@link ColladaLoadOptions} class.
     */
    public ColladaLoadOptions() {
        super(FileFormat.COLLADA);
    }
}
