package com.google.android.gms.compat;

import java.util.Locale;

public final class LocaleMatching {

    public enum MatchLevel {
        NO_MATCH,
        LANGUAGE_MATCH,
        LANGUAGE_AND_COUNTRY_MATCH,
        COMPLETE_MATCH
    }

    /**
     * How closely two locales agree: a different language is no match, then language, language and
     * country, and all of language, country and variant.
     */
    public static MatchLevel getMatchLevel(Locale first, Locale second) {
        if (!first.getLanguage().equals(second.getLanguage())) return MatchLevel.NO_MATCH;
        if (!first.getCountry().equals(second.getCountry())) return MatchLevel.LANGUAGE_MATCH;
        if (!first.getVariant().equals(second.getVariant())) return MatchLevel.LANGUAGE_AND_COUNTRY_MATCH;
        return MatchLevel.COMPLETE_MATCH;
    }
}
