package com.google.android.gms.compat;

import java.util.Locale;

/**
 * Plain mutable holder for two locales, with no equality or hashing of its own.
 */
public final class LocalePair {
    public Locale first;
    public Locale second;

    public LocalePair(Locale first, Locale second) {
        this.first = first;
        this.second = second;
    }
}
