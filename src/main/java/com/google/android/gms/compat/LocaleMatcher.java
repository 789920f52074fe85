/*
 * Contract for pairing supported and system locales into a MatchedLocales; DefaultLocaleMatcher
 * returns null when nothing matches.
 */
package com.google.android.gms.compat;

import java.util.List;
import java.util.Locale;

public interface LocaleMatcher {
    MatchedLocales matchAll(final List<Locale> supportedLocales,
                            final List<Locale> systemLocales);

    MatchedLocales matchOne(final Locale supportedLocale,
                            final List<Locale> systemLocales);
}
