/*
 * Saves a locale's language, country and variant as three strings in a private preferences file.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class LocalePersistence {
    /**
     * Static but assigned only in the constructor, so an instance must be created before
     * persistLocale is called.
     */
    public static SharedPreferences preferences;

    public LocalePersistence(Context context) {
        preferences = context.getSharedPreferences("LocaleChanger.LocalePersistence",
                Context.MODE_PRIVATE);
    }

    public static void persistLocale(Locale locale) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("language", locale.getLanguage());
        editor.putString("country", locale.getCountry());
        editor.putString("variant", locale.getVariant());
        // apply writes in the background and reports no errors.
        editor.apply();
    }
}
