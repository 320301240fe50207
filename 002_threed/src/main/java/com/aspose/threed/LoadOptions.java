package com.aspose.threed;

/**
 * The base class of the options for loading a scene.
 */
public class LoadOptions extends IOConfig {
    protected LoadOptions(FileFormat fileFormat) {
        super(fileFormat);
    }
}
