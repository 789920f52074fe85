/*
 * Applies a locale to Android resources in two ways. createLocaleContext returns a new context
 * built from a configuration with the locale set. applyLocale changes the JVM default locale and
 * rewrites the base context's resource configuration in place, using setLocale on Android N and
 * later and the deprecated locale field before that.
 */
package com.google.android.gms.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public final class LocaleContextWrapper {
    private Context baseContext;

    public LocaleContextWrapper(Context baseContext) {
        this.baseContext = baseContext;
    }

    /**
     * Below API 17 the context comes back unchanged, since createConfigurationContext does not
     * exist there.
     */
    static Context createLocaleContext(Context context, Locale locale) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        }

        return context;
    }

    /**
     * Sets the locale on the configuration object, fetches it again and pushes it back with the
     * current display metrics; any exception is caught and ignored.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void applyConfigurationLocale(Locale locale) {
        try {
            baseContext.getResources().getConfiguration().setLocale(locale);
            final Configuration configuration = baseContext.getResources().getConfiguration();
            baseContext.getResources().updateConfiguration(configuration,
                    baseContext.getResources().getDisplayMetrics());

        } catch (Exception e) {

        }
    }

    @SuppressWarnings("deprecation")
    private void applyLegacyLocale(Locale locale) {
        try {
            final Configuration configuration = baseContext.getResources().getConfiguration();
            configuration.locale = locale;

            baseContext.getResources().updateConfiguration(configuration,
                    baseContext.getResources().getDisplayMetrics());
        } catch (Exception e) {

        }
    }

    public final void applyLocale(Locale locale) {
        // The JVM default is changed first, so code that reads Locale.getDefault sees the new
        // locale even if the resources update throws.
        Locale.setDefault(locale);

        if (NougatCheck.isNougatOrLater()) {
            applyConfigurationLocale(locale);
        } else {
            applyLegacyLocale(locale);
        }
    }

    final static class NougatCheck {

        /**
         * Android N is API level 24.
         */
        static boolean isNougatOrLater() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        }
    }
}
