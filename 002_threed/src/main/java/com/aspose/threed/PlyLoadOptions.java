package com.aspose.threed;

/**
 * Represents the options for decoding ply from a file or stream.
 */
public class PlyLoadOptions extends LoadOptions {
    public boolean getFlipCoordinateSystem() {
        return flipCoordinateSystem;

    }

    public void setFlipCoordinateSystem(boolean value) {
        flipCoordinateSystem = value;
    }

    /**
     * Defaults to false because no constructor sets it.
     */
    private boolean flipCoordinateSystem;


    /**
     * Initialize a new instance of `PlyLoadOptions`.
     */
    public PlyLoadOptions() {
        // Binds these options to the PLY format.
        super(FileFormat.PLY);
    }
}
