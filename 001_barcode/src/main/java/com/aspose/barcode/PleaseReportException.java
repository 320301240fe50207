/*
 * Exception for license and configuration failures; the no-argument form carries a generic
 * message.
 */
package com.aspose.barcode;

@SuppressWarnings("serial")
public class PleaseReportException extends BarCodeException {
    private static final long serialVersion = 1L;

    public PleaseReportException(String message) {
        super(message);
    }

    public PleaseReportException() {
        super("error, please report");
    }
}
