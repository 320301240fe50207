package com.aspose.threed;

/**
 * Save options for the RVM format (text and binary).
 */
public class RvmSaveOptions extends SaveOptions {
    // Reference factory for RvmSaveOptions. createArray returns null slots, newElement builds
    // a fresh instance, and copyOf shares the same objects.
    static final ArrayFactory<RvmSaveOptions> rvmSaveOptionsFactory = new ArrayFactory<RvmSaveOptions>() {
        @Override
        public final Object createArray(int k) {
            return new RvmSaveOptions[k];
        }

        @Override
        public final Class<RvmSaveOptions> elementType() {
            return RvmSaveOptions.class;
        }

        @Override
        public final Object newElement() {
            return new RvmSaveOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            RvmSaveOptions[] options = new RvmSaveOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                options[i] = (RvmSaveOptions) source[i];
            }
            return options;
        }
    };

    /**
     * Options for the binary RVM format.
     */
    public RvmSaveOptions() {
        this(FileContentType.BINARY);
    }

    /**
     * Options for the text or binary RVM format.
     */
    public RvmSaveOptions(FileContentType contentType) {
        super(new FileFormat(FileFormatType.RVM, contentType));
    }

    private String fileNote;
    private String author;
    private String creationTime;
    private boolean exportAttributes;
    private String attributeListFile;
    private String attributePrefix = "rvm:";

    /**
     * The note written in the file header.
     */
    public String getFileNote() {
        return fileNote;
    }

    public void setFileNote(String value) {
        this.fileNote = value;
    }

    /**
     * The author written in the file header.
     */
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String value) {
        this.author = value;
    }

    /**
     * The creation time written in the file header, as text.
     */
    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String value) {
        this.creationTime = value;
    }

    /**
     * Whether node properties are also written to an attribute file beside the RVM file.
     */
    public boolean getExportAttributes() {
        return exportAttributes;
    }

    public void setExportAttributes(boolean value) {
        this.exportAttributes = value;
    }

    /**
     * The name of the attribute file; when empty it is the output name with the .att extension.
     */
    public String getAttributeListFile() {
        return attributeListFile;
    }

    public void setAttributeListFile(String value) {
        this.attributeListFile = value;
    }

    /**
     * Only properties whose names start with this prefix are written as attributes, without the prefix.
     */
    public String getAttributePrefix() {
        return attributePrefix;
    }

    public void setAttributePrefix(String value) {
        this.attributePrefix = value;
    }
}
