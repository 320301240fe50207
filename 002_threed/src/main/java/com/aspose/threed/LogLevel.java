/*
 * Five logging severities, lowest first; Logger compares them by ordinal.
 */
package com.aspose.threed;

enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL
}
