package com.aspose.threed;

import java.io.IOException;

/**
 * Represents a import exception.
 */
public class ImportException extends IOException {
    /**
     * Create a new instance of ImportException
     */
    public ImportException(String msg) {
        this(msg, null);
    }

    ImportException(String msg, Exception inner) {
        super(msg, inner);
    }

    /**
     * Only the inner message is kept. The inner exception is not set as the cause, and a null
     * inner throws.
     */
    ImportException(Exception inner) {
        super(inner.getMessage());
    }
}
