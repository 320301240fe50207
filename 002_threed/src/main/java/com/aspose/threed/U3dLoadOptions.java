package com.aspose.threed;

/**
 * Represents a set of options that are used for importing U3D files.
 */
public class U3dLoadOptions extends LoadOptions {
    /**
     * Whether the coordinate system is flipped when loading.
     */
    boolean flipCoordinateSystem = false;

    public boolean getFlipCoordinateSystem() {
        return flipCoordinateSystem;
    }


    public void setFlipCoordinateSystem(boolean value) {
        flipCoordinateSystem = value;
    }

    /**
     * Creates an instance of {@link U3dLoadOptions} class.
     */
    public U3dLoadOptions() {
        // The loader is bound to FileFormat.UNIVERSAL3D, and coordinate flipping stays off unless
        // it is set.
        super(FileFormat.UNIVERSAL3D);
    }


}
