/*
 * Carries a numeric error code together with a message for failures reported by the REST client.
 * The message is kept in its own field and returned by getMessage, so any constructor that does
 * not set it leaves getMessage returning null.
 */
package com.aspose.threed;

final class ApiException extends Exception {
    private String message;
    private int code;

    public ApiException() {

    }

    /**
     * Create an new ApiException.
     */
    public ApiException(int code, String[] id, String message, Throwable innerException) {
        super(message, innerException);
        this.message = message;
        this.code = code;
    }

    public ApiException(int err, String message) {
        super(message);
        this.message = message;
        this.code = err;
    }

    public ApiException(int err, String[] param) {
        this.code = 1005;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }

    public final int getCode() {
        return this.code;
    }


}
