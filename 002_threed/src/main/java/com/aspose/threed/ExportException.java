package com.aspose.threed;

import java.io.IOException;

/**
 * Raised when a scene cannot be saved.
 */
public class ExportException extends IOException {
    public ExportException(String msg) {
        super(msg);
    }

    ExportException(String msg, Exception inner) {
        super(msg, inner);
    }
}
