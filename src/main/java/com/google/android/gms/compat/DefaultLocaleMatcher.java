/*
 * Pairs locales by scanning a candidate list in order and taking the first entry whose
 * LocaleMatching level against the target is anything but NO_MATCH. matchAll walks the system
 * locales in priority order and returns as soon as one of them finds a supported locale. matchOne
 * checks one given locale against the system list. Both return null when nothing matches.
 */
package com.google.android.gms.compat;

import java.util.List;
import java.util.Locale;

public final class DefaultLocaleMatcher implements LocaleMatcher {

    /**
     * The first hit wins, not the closest, so an earlier weak match beats a later exact one; an
     * empty list gives null.
     */
    private static Locale findBestMatch(Locale locale, List<Locale> locales) {
        Locale matchedLocale = null;

        for (Locale match : locales) {
            if (LocaleMatching.getMatchLevel(locale, match) != LocaleMatching.MatchLevel.NO_MATCH) {
                matchedLocale = match;
                break;
            }
        }

        return matchedLocale;
    }

    @Override
    public final MatchedLocales matchAll(List<Locale> supportedLocales,
                                         List<Locale> systemLocales) {
        MatchedLocales matchedLocales = null;

        for (Locale systemLocale : systemLocales) {
            final Locale matchedLocale = findBestMatch(systemLocale, supportedLocales);

            if (matchedLocale != null) {
                matchedLocales = new MatchedLocales(matchedLocale, systemLocale);
                break;
            }
        }

        return matchedLocales;
    }

    @Override
    public final MatchedLocales matchOne(Locale locale,
                                         List<Locale> systemLocales) {
        MatchedLocales matchedLocales = null;
        final Locale systemLocale = findBestMatch(locale, systemLocales);

        if (systemLocale != null) {
            // Here the supported half is the caller's own locale, not an entry taken from a list.
            matchedLocales = new MatchedLocales(locale, systemLocale);
        }

        return matchedLocales;
    }
}
