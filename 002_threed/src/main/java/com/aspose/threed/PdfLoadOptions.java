/*
 * Adds a PDF password to the inherited load options, plus a factory that creates instances by
 * element type.
 */
package com.aspose.threed;

/**
 * Load options for PDF: the password opens a protected file.
 */
public class PdfLoadOptions extends LoadOptions {
    static final ArrayFactory<PdfLoadOptions> pdfLoadOptionsFactory = new ArrayFactory<PdfLoadOptions>() {
        @Override
        public Class<PdfLoadOptions> elementType() {
            return PdfLoadOptions.class;
        }

        @Override
        public Object newElement() {
            return new PdfLoadOptions();
        }
    };

    private byte[] password;

    public PdfLoadOptions() {
        super(FileFormat.PDF);
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] value) {
        // The array is stored as given, not cloned, so later changes the caller makes to it show
        // through getPassword.
        this.password = value;
    }
}
