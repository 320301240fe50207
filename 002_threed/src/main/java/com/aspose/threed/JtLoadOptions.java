package com.aspose.threed;

/**
 * Options for loading a Siemens JT file.
 */
public class JtLoadOptions extends LoadOptions {
    static final ArrayFactory<JtLoadOptions> jtLoadOptionsFactory = new ArrayFactory<JtLoadOptions>() {
        @Override
        public final Object createArray(int k) {
            return new JtLoadOptions[k];
        }

        @Override
        public final Class<JtLoadOptions> elementType() {
            return JtLoadOptions.class;
        }

        @Override
        public final Object newElement() {
            return new JtLoadOptions();
        }
    };

    private boolean loadProperties = true;

    public JtLoadOptions() {
        super(new FileFormat(FileFormatType.SIEMENSJT, FileContentType.BINARY));
    }

    /**
     * Whether the property atoms of the file become properties of the nodes and meshes built from
     * it. Default is true.
     */
    public boolean getLoadProperties() {
        return loadProperties;
    }

    public void setLoadProperties(boolean value) {
        loadProperties = value;
    }

    private boolean loadPMI;

    /**
     * Whether the product manufacturing information (PMI) elements of the file are read. Default
     * is false: they are skipped.
     */
    public boolean getLoadPMI() {
        return loadPMI;
    }

    public void setLoadPMI(boolean value) {
        loadPMI = value;
    }
}
