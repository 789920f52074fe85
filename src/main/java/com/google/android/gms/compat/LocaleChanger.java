/*
 * Holds the app's current locale and applies changes to it. A requested locale is resolved against
 * the supported list, saved to preferences and pushed into the base context's resources.
 * wrapContext builds contexts configured with the resolved locale.
 */
package com.google.android.gms.compat;

import android.content.Context;

import java.util.Locale;

public final class LocaleChanger {
    private LocalePersistence persistence;
    public LocaleResolver resolver;
    public Locale currentLocale;
    public LocaleContextWrapper contextHelper;

    public LocaleChanger(LocalePersistence persistence, LocaleResolver resolver,
                         LocaleContextWrapper contextHelper) {
        this.persistence = persistence;
        this.resolver = resolver;
        this.contextHelper = contextHelper;
    }

    /**
     * currentLocale stays null until changeLocale has succeeded.
     */
    public final Context wrapContext(Context context) {
        return LocaleContextWrapper.createLocaleContext(context, currentLocale);
    }

    /**
     * An unsupported locale comes out as IllegalArgumentException; note that the requested locale,
     * not the resolved one, is the one persisted.
     */
    public final void changeLocale(Locale locale) {
        try {
            currentLocale = resolver.resolveLocale(locale);
            LocalePersistence.persistLocale(locale);
            contextHelper.applyLocale(currentLocale);
        } catch (LocaleNotSupportedException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
