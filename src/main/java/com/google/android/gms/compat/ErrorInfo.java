package com.google.android.gms.compat;

/**
 * An error code with its message, carried by CodedException.
 */
public final class ErrorInfo {

    public int code;
    public String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
