/*
 * Checked exception that carries an ErrorInfo pairing a numeric code with a message, optionally
 * wrapping a cause. The public constructors build the ErrorInfo, and the message passed in becomes
 * the exception's own message.
 */
package com.google.android.gms.compat;

public final class CodedException extends Exception {

    /**
     * Package-private so code in this package can read the code and message.
     */
    ErrorInfo error;

    public CodedException(int code, String message) {
        this(new ErrorInfo(code, message));
    }

    public CodedException(int code, String message, Exception exception) {
        this(new ErrorInfo(code, message), exception);
    }

    private CodedException(ErrorInfo errorInfo) {
        this(errorInfo, null);
    }

    private CodedException(ErrorInfo errorInfo, Exception exception) {
        super(errorInfo.message, exception);
        error = errorInfo;
    }
}
