package com.aspose.threed;

/**
 * Checks on the arguments of public methods.
 */
final class ArgumentChecks {
    public static void requireNonNull(Object json) {
        if (json == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }
    }
}
