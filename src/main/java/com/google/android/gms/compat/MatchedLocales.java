/*
 * Value pair of a supported locale and the system locale it matched, with equality, hashing and
 * text built from both fields.
 */
package com.google.android.gms.compat;

import java.util.Locale;

public final class MatchedLocales {
    public Locale supportedLocale;
    private Locale systemLocale;

    public MatchedLocales(Locale supportedLocale, Locale systemLocale) {
        this.supportedLocale = supportedLocale;
        this.systemLocale = systemLocale;
    }

    /**
     * Any preference other than PreferSupportedLocale yields the system locale, and a null
     * preference throws.
     */
    public final Locale resolveFor(LocalePreference preference) {
        Locale locale;
        if (preference.equals(LocalePreference.PreferSupportedLocale)) {
            locale = supportedLocale;
        } else {
            locale = systemLocale;
        }

        return locale;
    }

    @Override
    public final boolean equals(final Object object) {
        boolean equal = this == object;

        if (!equal && object != null && getClass() == object.getClass()) {
            final MatchedLocales that = (MatchedLocales) object;
            equal = supportedLocale.equals(that.supportedLocale) && systemLocale
                    .equals(that.systemLocale);
        }

        return equal;
    }

    @Override
    public final int hashCode() {
        // Combines both hashes, for example hashes 10 and 3 give 31*10+3 = 313; both fields must
        // be non-null here and in equals and toString.
        return 31 * supportedLocale.hashCode() + systemLocale.hashCode();
    }

    @Override
    public final String toString() {
        return supportedLocale.toString() + ", " + systemLocale.toString();
    }
}
