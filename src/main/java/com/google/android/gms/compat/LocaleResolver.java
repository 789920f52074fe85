/*
 * Turns a requested locale into the locale to load, and the requested locale must be in the
 * supported list or LocaleNotSupportedException is thrown. With PreferSystemLocale the matcher
 * looks for a matching system locale, and that system locale is used. Otherwise, or when no system
 * locale matches, the requested locale is returned as is.
 */
package com.google.android.gms.compat;

import java.util.List;
import java.util.Locale;

public final class LocaleResolver {
    public List<Locale> supportedLocales;
    public List<Locale> systemLocales;
    public LocalePreference preference;
    public LocaleMatcher matcher;

    public LocaleResolver(List<Locale> supportedLocales, List<Locale> systemLocales,
                          LocaleMatcher matcher, LocalePreference preference) {
        this.supportedLocales = supportedLocales;
        this.systemLocales = systemLocales;
        this.matcher = matcher;
        this.preference = preference;
    }

    public final Locale resolveLocale(Locale locale) throws LocaleNotSupportedException {
        Locale localeToLoad = locale;

        if (supportedLocales.contains(locale)) {
            final MatchedLocales matched;

            // With PreferSupportedLocale the matcher is skipped, since resolving would give back
            // the requested locale anyway.
            if (preference.equals(LocalePreference.PreferSystemLocale)) {
                matched = matcher.matchOne(locale, systemLocales);
            } else {
                matched = null;
            }

            if (matched != null) {
                localeToLoad = matched.resolveFor(preference);
            }
        } else {
            throw new LocaleNotSupportedException();
        }

        return localeToLoad;
    }
}
