/*
 * Copies the entries of a LocaleList into a new ArrayList, keeping their order.
 */
package com.google.android.gms.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocaleListUtils {

    /**
     * The locales of the list, in its order of preference.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static List<Locale> toList(LocaleList localeList) {
        List<Locale> locales = new ArrayList<>();
        // Index order of the list is its preference order, so the first element stays first.
        for (int i = 0; i < localeList.size(); i++) {
            locales.add(localeList.get(i));
        }
        return locales;
    }
}
