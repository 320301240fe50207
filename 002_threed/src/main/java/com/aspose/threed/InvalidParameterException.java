/*
 * Checked exception whose message is always the fixed text Invalid Parameter.
 */
package com.aspose.threed;

final class InvalidParameterException extends Exception {
    public InvalidParameterException() {
        super("Invalid Parameter");
    }
}
