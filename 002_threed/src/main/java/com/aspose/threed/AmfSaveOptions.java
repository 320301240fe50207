package com.aspose.threed;

public class AmfSaveOptions extends SaveOptions {
    public AmfSaveOptions() {
        super(FileFormat.AMF);
        // Compression is on by default; call setEnableCompression(false) to turn it off.
        this.setEnableCompression(true);
    }

    private boolean enableCompression;

    /**
     * Get whether zip compression will be used.
     *
     * @return Indicate whether zip compression will be used.
     */
    public boolean getEnableCompression() {
        return enableCompression;
    }

    /**
     * Set whether zip compression will be used.
     *
     * @param value Indicate whether zip compression will be used.
     */
    public void setEnableCompression(boolean value) {
        this.enableCompression = value;
    }

}
