/*
 * Process-wide setup: creates the shared PlayerSettings, builds the static list of supported
 * locales from resource arrays, and installs the single LocaleChanger. The locale choice restores
 * a persisted locale if the resolver accepts it. Otherwise it uses the best match between
 * supported and system locales, or the first supported locale, and persists that choice.
 * onConfigurationChanged re-applies the chosen locale after each configuration change.
 */
package com.selsalor.tools.controlcenterOS.control;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import com.google.android.gms.compat.DefaultLocaleMatcher;
import com.google.android.gms.compat.LocaleChanger;
import com.google.android.gms.compat.LocaleChangerHolder;
import com.google.android.gms.compat.LocaleContextWrapper;
import com.google.android.gms.compat.LocaleListUtils;
import com.google.android.gms.compat.LocaleNotSupportedException;
import com.google.android.gms.compat.LocalePair;
import com.google.android.gms.compat.LocalePersistence;
import com.google.android.gms.compat.LocalePreference;
import com.google.android.gms.compat.LocaleResolver;
import com.google.android.gms.compat.MatchedLocales;
import com.google.android.gms.compat.PlayerSettings;
import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {

  /**
   * Filled once in onCreate, in resource-array order. Other screens read index 0 as the default
   * locale, so that order matters.
   */
  public static final ArrayList<Locale> supportedLocales = new ArrayList<>();
  @SuppressLint("StaticFieldLeak") public static PlayerSettings preferences;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    LocaleChanger localeChanger = LocaleChangerHolder.instance;
    // Re-applied on every configuration change so that a system update to the configuration does
    // not replace the app's chosen locale.
    Locale defLocale = localeChanger.currentLocale;
    localeChanger.contextHelper.applyLocale(defLocale);
  }

  @SuppressLint("StaticFieldLeak") @Override
  public void onCreate() {
    super.onCreate();
    try {
      Context context = getApplicationContext();
      preferences = new PlayerSettings(context, "com.selsalor.data.controlcenter.pref");
      final String[] values = getResources().getStringArray(R.array.language_values);
      final String[] entries = getResources().getStringArray(R.array.language_entries);
      // Each index pairs values[i] with entries[i], and entries must be at least as long as
      // values. Four indices get explicit locales instead; for example, index 4 becomes
      // Locale.CHINA whatever the arrays hold there.
      for (int i = 0; i < values.length; i++) {
        switch (i) {
          case 4:
            supportedLocales.add(Locale.CHINA);
            break;
          case 5:
            supportedLocales.add(Locale.TAIWAN);
            break;
          case 18:
            // Brazil
            supportedLocales.add(new Locale("pt", "BR"));
            break;
          case 19:
            // PT
            supportedLocales.add(new Locale("pt", "PT"));
            break;
          default:
            // Uses the entries array as the country part of the locale.
            supportedLocales.add(new Locale(values[i], entries[i]));
        }

      }
      // Runs after the list is complete, because the resolver is given supportedLocales. An
      // exception thrown here is printed by the catch below.
      setupLocaleChanger(getApplicationContext());
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  private void setupLocaleChanger(Context context) {
    DefaultLocaleMatcher localeMatcher = new DefaultLocaleMatcher();
    LocalePreference matchingPolicy = LocalePreference.PreferSupportedLocale;
    // Allows only one LocaleChanger per process; a second call throws.
    if (LocaleChangerHolder.instance != null) {
      throw new IllegalStateException("LocaleChanger is already initialized");
    }
    LocalePersistence localePersistence = new LocalePersistence(context);
    // From API 24 on, the full system locale list is matched; earlier versions offer only the
    // single default locale.
    List systemLocales = Build.VERSION.SDK_INT >= 24 ? LocaleListUtils.toList(LocaleList.getDefault())
        : Collections.singletonList(Locale.getDefault());
    LocaleResolver localeResolver = new LocaleResolver(supportedLocales, systemLocales, localeMatcher, matchingPolicy);
    LocaleContextWrapper configurationWrapper = new LocaleContextWrapper(context);
    LocaleChanger localeChanger = new LocaleChanger(localePersistence, localeResolver, configurationWrapper);
    LocaleChangerHolder.instance = localeChanger;

    // Restore the locale persisted from a previous run, if any
    String language = LocalePersistence.preferences.getString("language", "");
    Locale persistedLocale;
    // An empty stored language means nothing was persisted; country and variant are read only when
    // a language exists.
    if (!language.isEmpty()) {
      String country = LocalePersistence.preferences.getString("country", "");
      String variant = LocalePersistence.preferences.getString("variant", "");
      persistedLocale = new Locale(language, country, variant);
    } else {
      persistedLocale = null;
    }
    if (persistedLocale != null) {
      try {
        // A persisted locale that the resolver rejects with LocaleNotSupportedException is discarded and handled like a
        // missing one.
        localeChanger.currentLocale = localeChanger.resolver.resolveLocale(persistedLocale);
      } catch (LocaleNotSupportedException ex) {
        persistedLocale = null;
      }
    }
    // Otherwise fall back to the best match between supported and system locales
    if (persistedLocale == null) {
      LocaleResolver resolver = localeChanger.resolver;
      // Used when nothing was persisted or the persisted locale was rejected. If there is no
      // match, the first supported locale serves as both halves of the pair.
      MatchedLocales match = resolver.matcher.matchAll(resolver.supportedLocales, resolver.systemLocales);
      LocalePair resolved;
      if (match != null) {
        Locale supportedLocale = match.supportedLocale;
        Locale appliedLocale = match.resolveFor(resolver.preference);
        resolved = new LocalePair(supportedLocale, appliedLocale);
      } else {
        Locale supportedLocale = resolver.supportedLocales.get(0);
        Locale appliedLocale = resolver.supportedLocales.get(0);
        resolved = new LocalePair(supportedLocale, appliedLocale);
      }
      // The applied half becomes current, and only the supported half is persisted. A restored
      // locale is not written back.
      localeChanger.currentLocale = resolved.second;
      LocalePersistence.persistLocale(resolved.first);
    }
    localeChanger.contextHelper.applyLocale(localeChanger.currentLocale);
  }
}
