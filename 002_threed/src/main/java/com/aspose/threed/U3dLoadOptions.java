package com.aspose.threed;

/**
 * Represents a set of options that are used for importing U3D files.
 */
public class U3dLoadOptions extends LoadOptions {
    // Reference factory for U3dLoadOptions, with the same null-slot rule as
    // u3dSaveOptionsFactory.
    static final ArrayFactory<U3dLoadOptions> u3dLoadOptionsFactory = new ArrayFactory<U3dLoadOptions>() {
        @Override
        public final Object createArray(int k) {
            return new U3dLoadOptions[k];
        }

        @Override
        public final Class<U3dLoadOptions> elementType() {
            return U3dLoadOptions.class;
        }

        @Override
        public final Object newElement() {
            return new U3dLoadOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            U3dLoadOptions[] u3dLoadOptions = new U3dLoadOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                u3dLoadOptions[i] = (U3dLoadOptions) source[i];
            }
            return u3dLoadOptions;
        }
    };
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
