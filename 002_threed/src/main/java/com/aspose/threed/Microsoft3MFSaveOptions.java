/*
 * Holds the 3MF-only save settings, compression and build-all, both true by default, on top of the
 * SaveOptions base built for FileFormat.MICROSOFT3MF. An ArrayFactory lets generic code create,
 * fill and copy typed arrays of these options.
 */
package com.aspose.threed;

/**
 * 3MF Save Options
 */
public class Microsoft3MFSaveOptions extends SaveOptions {
    /**
     * Lets generic array helpers make typed arrays, default instances and typed copies without
     * knowing the element class.
     */
    static final ArrayFactory<Microsoft3MFSaveOptions> microsoft3MFSaveOptionsFactory = new ArrayFactory<Microsoft3MFSaveOptions>() {
        @Override
        public final Object createArray(int k) {
            return new Microsoft3MFSaveOptions[k];
        }

        @Override
        public final Class<Microsoft3MFSaveOptions> elementType() {
            return Microsoft3MFSaveOptions.class;
        }

        @Override
        public final Object newElement() {
            return new Microsoft3MFSaveOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            // Copies element references into a new typed array; a source element of another type
            // makes the cast throw ClassCastException.
            Microsoft3MFSaveOptions[] microsoft3MFSaveOptions = new Microsoft3MFSaveOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                microsoft3MFSaveOptions[i] = (Microsoft3MFSaveOptions) source[i];
            }
            return microsoft3MFSaveOptions;
        }
    };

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
        super(FileFormat.MICROSOFT3MF);
    }

    @Override
    final void copyFrom(IOConfig config) {
        // enableCompression and buildAll are taken from another 3MF options object.
        super.copyFrom(config);
        // Any other IOConfig type gets only what the base class copies, and these two flags keep
        // their current values.
        if (config instanceof Microsoft3MFSaveOptions) {
            setEnableCompression(((Microsoft3MFSaveOptions) (config)).getEnableCompression());
            setBuildAll(((Microsoft3MFSaveOptions) (config)).getBuildAll());
        }
    }
}
