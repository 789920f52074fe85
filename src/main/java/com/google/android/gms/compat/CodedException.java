package com.google.android.gms.compat;

public final class CodedException extends Exception {

    ErrorInfo error;

    /**
     * The message is taken from the ErrorInfo built here.
     */
    public CodedException(int i, String str) {
        this(new ErrorInfo(i, str));
    }

    public CodedException(int i, String str, Exception exception) {
        this(new ErrorInfo(i, str), exception);
    }

    private CodedException(ErrorInfo errorInfo) {
        this(errorInfo, null);
    }

    /**
     * The cause may be null. error keeps the code and message for callers.
     */
    private CodedException(ErrorInfo errorInfo, Exception exception) {
        super(errorInfo.message, exception);
        error = errorInfo;
    }
}
