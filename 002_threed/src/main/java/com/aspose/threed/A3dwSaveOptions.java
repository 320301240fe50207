package com.aspose.threed;

/**
 * Class to save as 3DW file
 */
public class A3dwSaveOptions extends SaveOptions {
    /**
     * Off by default; the constructor sets it to false explicitly.
     */
    private boolean exportMetaData;
    /**
     * Stays null until set; nothing here supplies a default prefix.
     */
    private String metaDataPrefix;

    /**
     * Indicate whether the MetaData(Property of 3D objects) will be exported
     */
    public boolean getExportMetaData() {
        return exportMetaData;
    }

    /**
     * Indicate whether the MetaData(Property of 3D objects) will be exported
     */
    public void setExportMetaData(boolean value) {
        this.exportMetaData = value;
    }

    /**
     * Get the metadata prefix a user can use when defining custom metadata
     * in Properties option.
     */
    public String getMetaDataPrefix() {
        return metaDataPrefix;
    }

    /**
     * Set the metadata prefix a user can use when defining custom metadata
     * in Properties option.
     */
    public void setMetaDataPrefix(String value) {
        this.metaDataPrefix = value;
    }

    /**
     * Create A3dwSaveOptions instance
     */
    public A3dwSaveOptions() {
        super(FileFormat.ASPOSE3D_WEB);
        this.setExportMetaData(false);
    }
}
