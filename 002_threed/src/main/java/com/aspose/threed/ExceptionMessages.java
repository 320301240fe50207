/*
 * Returns fixed English message texts through static methods, so Scene's open and save share the
 * same wording. The private constructor keeps the class from being instantiated.
 */
package com.aspose.threed;

/**
 * Messages of the exceptions that Scene's open and save raise.
 */
final class ExceptionMessages {
    private ExceptionMessages() {
    }

    static String formatDetectionFailed() {
        return "Cannot detect the file format of the input";
    }

    static String unknownFormat() {
        return "Unknown file format";
    }

    static String fileNotFound() {
        return "Cannot find the specified file";
    }

    static String nameIsNull() {
        return "Name cannot be null";
    }

    static String formatNotSpecified() {
        return "The file format of the options is not specified";
    }
}
