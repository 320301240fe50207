package com.aspose.threed;

/**
 * Argument checks that end in the library's own exceptions.
 */
final class Guards {
    static final class Argument {
        static void notNull(Object value) {
            if (value == null)
                throw new IllegalArgumentException("Argument cannot be null");
        }
    }
}
