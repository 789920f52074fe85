package com.google.android.gms.compat;

/**
 * Chooses which side of a MatchedLocales pair resolveFor returns.
 */
public enum LocalePreference {
    /**
     * Resolve to the supported locale of a match.
     */
    PreferSupportedLocale,
    /**
     * Resolve to the system locale of a match.
     */
    PreferSystemLocale
}
