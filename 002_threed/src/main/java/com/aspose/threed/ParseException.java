package com.aspose.threed;

/**
 * Thrown when text (a query path, a file's syntax) cannot be parsed.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
