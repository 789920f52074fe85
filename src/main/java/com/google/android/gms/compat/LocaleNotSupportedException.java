package com.google.android.gms.compat;

/**
 * Checked exception that LocaleResolver throws for a locale outside its supported list.
 */
public final class LocaleNotSupportedException extends Exception {
    LocaleNotSupportedException() {
    }
}
