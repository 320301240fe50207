/*
 * A shared logging front end. getInstance returns one static instance, set to a NullHandler when
 * the class loads. debug, warn, error and fatal each format their message and pass it through a
 * level threshold, which the constructor sets to INFO.
 */
package com.aspose.threed;

import java.util.Calendar;

abstract class Logger {
    private static Logger instance;

    static {
        instance = new NullHandler();
    }

    private LogLevel level;

    public static Logger getInstance() {
        return instance;
    }

    public Logger() {
        this.level = LogLevel.INFO;
    }

    private void log(LogLevel msgLevel, String message) {
        // Messages ranked below the threshold return here, so debug calls are dropped at the
        // default INFO level.
        if (msgLevel.ordinal() < this.level.ordinal()) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
    }

    private void logFormatted(LogLevel msgLevel, String message, Object... args) {
        // With no arguments the message is used verbatim, so braces and quotes are not read as
        // MessageFormat syntax. With arguments, warn("{0} missing", "x") yields "x missing".
        if (args == null || args.length == 0) {
            this.log(msgLevel, message);
            return;
        }
        this.log(msgLevel, java.text.MessageFormat.format(message, args));
    }

    public final void debug(String message, Object... args) {
        this.logFormatted(LogLevel.DEBUG, message, args);
    }

    public final void warn(String message, Object... args) {
        this.logFormatted(LogLevel.WARN, message, args);
    }

    public final void error(String message, Object... args) {
        this.logFormatted(LogLevel.ERROR, message, args);
    }

    public final void fatal(String message, Object... args) {
        this.logFormatted(LogLevel.FATAL, message, args);
    }
}
